package com.example.he.lookyi.constant;

public class Constant {
    /**
     * Base address for the API requests built from it; the system property lookyi.host overrides it.
     */
    public static final String HOST = System.getProperty("lookyi.host", "http://203.0.113.10:8080");
    public static final String COMPANY_HOST = "http://www.company.example";
    public static final String SAVE_FILE = "savefile";
    /**
     * Not final, so code may reassign it at run time.
     */
    public static String MyAvatarDir = "/sdcard/lookyi/avatar/";
    /**
     * The three request codes must stay distinct so activity results can be told apart.
     */
    public static final int REQUESTCODE_UPLOADAVATAR_CAMERA = 1;//拍照
    public static final int REQUESTCODE_UPLOADAVATAR_LOCATION = 2;//本地
    public static final int REQUESTCODE_UPLOADAVATAR_CROP = 3;//裁剪

    public static final String BOARD_USER = "board_user";//用户
    public static final String BOARD_OUT = "board_out";//退出
    public static final String BOARD_HEADICON = "board_headicon";//头像
    /**
     * These keys tell the automatic slide of the board apart from the manual one.
     */
    public static final String BOARD_SLIDING = "board_sliding";//挡板自动滑动
    public static final String BOARD_OUT_SLIDING = "board_out_sliding";//手动滑动
}
