/*
 * Hosts a two-tab dashboard of doubt questions. onCreateView inflates the layout, requests the doc
 * config, wires the TabLayout and ViewPager together, then checks the user's access. Tabs and
 * pages stay in step both ways: swiping a page moves the selected tab, and selecting a tab moves
 * the page, both by position. The access check branches on the cached profile's subscription
 * status to either a paid-access request or a freemium check. The config request, the access
 * request and the chat SDK login can each show the host activity's progress dialog, and each API
 * callback here hides it.
 */
package com.quavodor.modules.doc.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.listners.AlLoginHandler;
import com.applozic.mobicomkit.listners.AlPushNotificationHandler;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.doc.controller.activities.DoubtQuestionScreen;
import com.quavodor.modules.doc.controller.adapters.QuestionViewPagerAdapter;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.product.model.parser.ProductPurchaseParser;

import org.json.JSONException;

/**
 * Acts as the response listener for every manager it creates. Config, access and freemium replies
 * all arrive in the same three callbacks, and those callbacks do not tell them apart by tag.
 */
public class DocQuestionDashboardFragment extends Fragment implements OnAPIResponseListener {
    /**
     * Titles are indexed by tab position; setUpTabLayout adds them at indexes 0 and 1 and tags
     * each tab with that same index.
     */
    private final String[] TAB_TITLES = {
            "Open Doubts",
            "Closed Doubts",
    };

    public ViewPager viewPager;
    public TabLayout tabLayout;
    private FloatingActionButton fab;
    private QuestionViewPagerAdapter viewPagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_question_dashboard, container, false);
        // getConfig runs before any view is looked up. initUi must come before setUpTabLayout and
        // setViewPager because both use tabLayout and viewPager. setViewPager also reads the tab
        // count that setUpTabLayout has just produced.
        getConfig();
        initUi(view);
        setUpTabLayout();
        setViewPager();

        initOrderSearch();
        return view;
    }

    /**
     * Shows the progress dialog only when the host is a BaseActivity, then picks a request. A
     * subscription status above zero, for example 1, sends the paid access-info query for the
     * logged-in user id. A missing profile, or a status of 0 or below, falls through to the
     * freemium check.
     */
    private void initOrderSearch() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog();
        }
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData != null && newProfileData.getSubscriptionStatus() > 0) {
            ProductManager manager = new ProductManager(new ProductPurchaseParser(), this);
            manager.getUserAccessInfo("ORDER_SEARCH_PAID_INFO", QuavodorApplication.getInstance().getLoggedInUserId());
        } else {
            getFreeDOCQuestions();
        }
    }

    /**
     * The freemium reply comes back to this fragment's onAPIResponse, where it only hides the
     * dialog and passes a failed reply to handleCommonErrors.
     */
    private void getFreeDOCQuestions() {
        DocManager docManager = new DocManager(new DocParser(), this);
        docManager.checkDOC_Freemium("CHECK_DOC_FREEMIUM");


    }

    private void setUpTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText(TAB_TITLES[0]).setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText(TAB_TITLES[1]).setTag(1));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Forwarding page changes to the tab layout keeps the highlighted tab in step when the
        // user swipes.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int type = (int) tab.getTag();
                // Selecting a tab moves the pager to the same position, which completes the
                // two-way link set up above.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void initUi(View view) {
        fab = view.findViewById(R.id.fab);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.viewpager);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).openActivity(DoubtQuestionScreen.class);
                }
            }
        });


        // The chat SDK login is attempted only when the SDK's stored preference reports no
        // logged-in user, so rebuilding the view after a login does not log in again.
        if (!MobiComUserPreference.getInstance(getActivity()).isLoggedIn()) {
            loginInAppLozicSDK();
        }
    }

    /**
     * Builds a chat user from the cached profile and logs it in; without a profile nothing happens
     * and no dialog is shown. Concatenating with an empty string turns a null name or email into
     * the text null instead of a null field.
     */
    private void loginInAppLozicSDK() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData != null) {
            User user = new User();
            user.setUserId(newProfileData.getUserId() + "@learning-portal.example");
            user.setDisplayName("" + newProfileData.getFullName()); //displayName is the name of the user which will be shown in chat messages
            user.setEmail("" + newProfileData.getEmail());
            user.setAuthenticationTypeId(User.AuthenticationType.APPLOZIC.getValue());
            user.setPassword("" + newProfileData.getUserId());
            user.setImageLink(newProfileData.getUserImageUrlOriginal());

            if (getActivity() != null)
                ((BaseActivity) getActivity()).showProgressDialog();
            // On success, push registration is attempted only if the SDK reports the user as
            // registered. Every branch, success or failure at either stage, ends by hiding the
            // progress dialog if the fragment is still attached.
            Applozic.loginUser(getActivity(), user, new AlLoginHandler() {
                @Override
                public void onSuccess(RegistrationResponse registrationResponse, Context context) {
                    if (MobiComUserPreference.getInstance(context).isRegistered()) {
                        Applozic.registerForPushNotification(context, Applozic.getInstance(context).getDeviceRegistrationId(), new AlPushNotificationHandler() {
                            @Override
                            public void onSuccess(RegistrationResponse registrationResponse) {
                                if (getActivity() != null)
                                    ((BaseActivity) getActivity()).hideProgressDialog();
                            }

                            @Override
                            public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
                                if (getActivity() != null)
                                    ((BaseActivity) getActivity()).hideProgressDialog();
                            }
                        });
                    } else {
                        if (getActivity() != null)
                            ((BaseActivity) getActivity()).hideProgressDialog();
                    }
                }

                @Override
                public void onFailure(RegistrationResponse registrationResponse, Exception e) {
                    // The error message is shown only when there is both an exception and an
                    // attached activity.
                    if (e != null && getActivity() != null) {
                        Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).hideProgressDialog();
                }
            });
        }
    }

    private void setViewPager() {
        // The adapter is sized from the tab count, two here. An offscreen limit of the same value
        // keeps both pages alive, so switching tabs does not rebuild them.
        viewPagerAdapter = new QuestionViewPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());
    }

    public static DocQuestionDashboardFragment newInstance() {
        return new DocQuestionDashboardFragment();
    }

    /**
     * Requests the config only when NetworkUtils reports a connection; otherwise it shows a toast.
     * It casts the host straight to BaseActivity, so this fragment must be hosted by one.
     */
    public void getConfig() {
        if (NetworkUtils.isConnected(getActivity())) {
            ((BaseActivity) getActivity()).showProgressDialog();
            DocManager manager = new DocManager(new DocParser(), this);
            manager.getConfig("req_tag_get_config");
        } else {
            ((BaseActivity) getActivity()).showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Any reply hides the dialog, whatever its tag. Only a non-null reply that did not succeed
        // goes to the activity's shared error handling; a successful reply is not read any
        // further.
        if (getActivity() != null)
            ((BaseActivity) getActivity()).hideProgressDialog();
        if (appData != null && !appData.isSucceeded() && getActivity() != null) {
            ((BaseActivity) getActivity()).handleCommonErrors(appData);
        }
    }

    /**
     * Server and parsing errors only hide the dialog; nothing is shown to the user.
     */
    @Override
    public void onInternalServerError(String tag, String errorMessage) {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).hideProgressDialog();
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).hideProgressDialog();
    }
}
