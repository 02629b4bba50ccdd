// Stand-in for the SMS gateway behind the app's API server (the real server can't be had),
// written from the app's callers: it "sends" a code by recording it and printing it.
package apistub;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SmsGateway {
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> sentAt = new HashMap<>();
    private final Map<String, String> unused = new HashMap<>();
    private final Map<String, String> last = new HashMap<>();

    /**
     * 给手机号发一个6位验证码；同一手机号60秒内再次请求时不发，返回false
     */
    synchronized boolean send(String mobile) {
        long now = System.currentTimeMillis();
        Long at = sentAt.get(mobile);
        if (at != null && now - at < 60000) {
            return false;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        sentAt.put(mobile, now);
        unused.put(mobile, code);
        last.put(mobile, code);
        // Sends nothing and prints the code to standard output, where a real gateway delivers an
        // SMS.
        System.out.println("[sms] " + mobile + " -> " + code);
        return true;
    }

    /**
     * 验证码对该手机号有效时用掉它并返回true（每个验证码只能用一次）
     */
    synchronized boolean use(String mobile, String code) {
        if (code == null || !code.equals(unused.get(mobile))) {
            return false;
        }
        unused.remove(mobile);
        return true;
    }

    /**
     * 最近发给该手机号的验证码，没发过时为null
     */
    public synchronized String lastCode(String mobile) {
        return last.get(mobile);
    }
}
