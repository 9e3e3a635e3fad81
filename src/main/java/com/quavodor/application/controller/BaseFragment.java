/*
 * Forwards common UI, navigation and error handling from fragments to the hosting BaseActivity, so
 * fragments share the same toasts, dialogs, transitions and error codes. Each call first checks
 * that the fragment is attached and does nothing when getActivity() returns null, as it does
 * before attach or after detach.
 */
package com.quavodor.application.controller;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.quavodor.application.model.data.AppData;

public class BaseFragment extends Fragment{

    /**
     * Casts the host; a fragment placed in an activity that does not extend BaseActivity throws
     * ClassCastException here.
     */
    protected BaseActivity getBaseActivity(){
        return (BaseActivity) getActivity();
    }

    public void showProgressBar(ProgressBar progressBar) {
       if(getBaseActivity() == null)
           return;

        getBaseActivity().showProgressBar(progressBar);
    }

    public void hideProgressBar(ProgressBar progressBar) {
        if(getBaseActivity() == null)
            return;

        getBaseActivity().hideProgressBar(progressBar);
    }

    public void showShortToast(String message){

        if(getBaseActivity() == null)
            return;

        getBaseActivity().showShortToast(message);
    }

    public void showLongToast(String message){
        if(getBaseActivity() == null)
            return;

        getBaseActivity().showLongToast(message);
    }

//-----------------------------------------------------------------------------------------------//

    public void handleCommonErrors(AppData appData) {
        if(getBaseActivity() == null)
            return;

        // Every AppData code acts on the host activity, so the logout and finish branches close
        // the whole screen, not only this fragment.
        getBaseActivity().handleCommonErrors(appData);

    }

    public void openActivityClearTask(Class activityToLaunch, Bundle bundle){
        if(getBaseActivity() == null)
            return;

        getBaseActivity().openActivityClearTask(activityToLaunch, bundle);
    }
//-----------------------------------------------------------------------------------------------//
//                              ALL OPEN ACTIVITY METHODS
//-----------------------------------------------------------------------------------------------//

    public void openActivity(Class activityToLaunch) {
        if(getBaseActivity() == null)
            return;

        // Passes a null bundle, so the intent carries no extras.
        getBaseActivity().openActivity(activityToLaunch, null);
    }

    public void openActivity(Class activityToLaunch, Bundle bundle) {
        if(getBaseActivity() == null)
            return;

        getBaseActivity().openActivity(activityToLaunch, bundle);
    }
    public void openActivity(Intent intent){
        if(getBaseActivity() == null)
            return;

        getBaseActivity().openActivity(intent);
    }

    public void showPaymentDialog(int type){
        if(getBaseActivity() == null)
            return;

        getBaseActivity().showPaymentDialog(type);
    }

    public void hidePaymentDialog(){
        if(getBaseActivity() == null)
            return;
        getBaseActivity().hidePaymentDialog();
    }

    /**
     * Finishes the whole host activity, not only this fragment, so BaseActivity's transition and
     * deep-link hand-off also run.
     */
    public void finish(){
        if(getBaseActivity() == null)
            return;
        getBaseActivity().finish();
    }
}
