/*
 * Switches between two child tabs, a members list and a social list, inside fragment_fl_contnet.
 * Each tab button shows its own underline view, hides the other one and recolors the two labels
 * red and gray. A tab's fragment is created and added on first use, then shown with the other
 * hidden. Fragments are tagged with their class name, which is how init finds those restored with
 * the activity. init always opens on the members tab.
 */
package com.example.he.lookyi.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.BaseFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_info)
public class InstitutionsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created lazily; null until their tab is first chosen or a restored one is found by tag.
     */
    private MembersFragment fragment_one = null;
    private SocialFragment fragment_two = null;
    @ViewInject(R.id.fragment_ry_btn1)
    private RelativeLayout ry_btn1;
    @ViewInject(R.id.fragment_ry_btn2)
    private RelativeLayout ry_btn2;

    @ViewInject(R.id.fragment_vw_members)
    private View vw_left;
    @ViewInject(R.id.fragment_vw_social)
    private View vw_right;

    @ViewInject(R.id.fragment_tv_members)
    private TextView tv_members;
    @ViewInject(R.id.fragment_tv_social)
    private TextView tv_social;


    @Override
    public void init() {
        // Children that come back with a recreated activity are taken up, not added again.
        if (fragment_one == null) {
            // The lookup uses the same class-name tag that addFragment sets, so a restored child
            // is reused instead of a second copy being added over it.
            fragment_one = (MembersFragment) getChildFragmentManager().findFragmentByTag(MembersFragment.class.getName());
            fragment_two = (SocialFragment) getChildFragmentManager().findFragmentByTag(SocialFragment.class.getName());
        }
        // If neither the field nor the tag lookup found a members fragment, one is created, added
        // and shown.
        if (fragment_one == null) {
            fragment_one = new MembersFragment();
            addFragment(fragment_one);
            showFragment(fragment_one);
        } else {
            showFragment(fragment_one);
        }
        // The underline and label colors are set to match the members tab shown above.
        vw_right.setVisibility(View.GONE);
        vw_left.setVisibility(View.VISIBLE);
        tv_members.setTextColor(getActivity().getResources().getColor(R.color.deepred));
        tv_social.setTextColor(getActivity().getResources().getColor(R.color.deepgray));
    }

    @Override
    public void initDate() {

    }

    @Override
    public void initListener() {
        ry_btn1.setOnClickListener(this);
        ry_btn2.setOnClickListener(this);
        // The underline views share the same handler, but onClick only acts on the two button ids,
        // so taps on them fall to the default case.
        vw_right.setOnClickListener(this);
        vw_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_ry_btn1:
                vw_right.setVisibility(View.GONE);
                vw_left.setVisibility(View.VISIBLE);
                tv_members.setTextColor(getActivity().getResources().getColor(R.color.deepred));
                tv_social.setTextColor(getActivity().getResources().getColor(R.color.deepgray));
                // The add and the show run as two separate transactions, add first.
                if (fragment_one == null) {
                    fragment_one = new MembersFragment();
                    addFragment(fragment_one);
                    showFragment(fragment_one);
                } else {
                    showFragment(fragment_one);
                }
                break;
            case R.id.fragment_ry_btn2:
                vw_right.setVisibility(View.VISIBLE);
                vw_left.setVisibility(View.GONE);
                tv_members.setTextColor(getActivity().getResources().getColor(R.color.deepgray));
                tv_social.setTextColor(getActivity().getResources().getColor(R.color.deepred));
                if (fragment_two == null) {
                    fragment_two = new SocialFragment();
                    addFragment(fragment_two);
                    showFragment(fragment_two);
                } else {
                    showFragment(fragment_two);
                }
                break;
            default:
                break;
        }

    }

    /**
     * The fragments are added to this fragment's child manager, so their views come back with this
     * fragment's own view.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The class name as tag is what init searches for when the fragment is restored.
        ft.add(R.id.fragment_fl_contnet, fragment, fragment.getClass().getName());
        ft.commit();
    }

    //隐藏其他FRAGMENT并显示指定的FRAGMENT
    public void showFragment(Fragment fragment) {
        // Both tabs are hidden before the chosen one is shown. Operations in one transaction apply
        // in order, so the later show wins even when the chosen fragment was hidden first.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (fragment_one != null)
            ft.hide(fragment_one);
        if (fragment_two != null)
            ft.hide(fragment_two);
        ft.show(fragment);
        // commitAllowingStateLoss lets this run after the state has been saved, at the price that
        // this hide and show may not survive a restore.
        ft.commitAllowingStateLoss();
    }
}
