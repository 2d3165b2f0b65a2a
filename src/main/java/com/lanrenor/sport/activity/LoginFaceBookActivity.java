/*
 * Hosts the Facebook LoginButton, loads the signed-in user's profile through UserRequest, and
 * returns id, name and picture URL to the caller with result code 1. onResume always asks for the
 * profile; onCompleted fills the views and, after 3 seconds, builds the result intent. If the
 * login callback has just reported success (isLoadFirst false), that delayed step sets the result
 * and finishes by itself; otherwise it shows btnLogin, which returns the same intent when tapped.
 * SDK results reach the login callback only because onActivityResult passes them to
 * mCallbackManager.
 */
package com.lanrenor.sport.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.fackbook.callbacks.GetUserCallback;
import com.lanrenor.sport.activity.fackbook.entities.User;
import com.lanrenor.sport.activity.fackbook.requests.UserRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

public class LoginFaceBookActivity extends Activity implements GetUserCallback.IGetUserResponse {

    private static final String EMAIL = "email";
    private static final String USER_POSTS = "user_posts";
    /**
     * Passed to setAuthType on the login button.
     */
    private static final String AUTH_TYPE = "rerequest";
    /**
     * Stays true until the SDK reports a successful login on this screen, and decides whether the
     * delayed step finishes on its own or waits for btnLogin.
     */
    private boolean isLoadFirst = true;
    /**
     * Runs the delayed profile step on the main thread; its pending work is removed in onDestroy.
     */
    private final Handler mHandler = new Handler();
    /**
     * Result intent built by the delayed step in onCompleted and returned by btnLogin.
     */
    Intent _intent;

    private TextView btnLogin;
    private FrameLayout btnBack;
    private SimpleDraweeView mProfilePhotoView;
    private CallbackManager mCallbackManager;
    private TextView mName, mId, mEmail, mPermissions;
    private LoginButton mLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_face_book);
        isLoadFirst = true;

        btnBack = (FrameLayout)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnLogin = (TextView)findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Result code 1 is the value LoginActivity accepts for request 222.
                    setResult(1, _intent);
                    finish();
                }catch (Exception e){

                }finally {

                }
            }
        });
        // Kept hidden until a loaded profile with a non-empty id and name reveals it.
        btnLogin.setVisibility(View.GONE);

        mProfilePhotoView = (SimpleDraweeView) findViewById(R.id.profile_photo);
        mName = (TextView) findViewById(R.id.name);
        mId = (TextView) findViewById(R.id.id);
        mEmail = (TextView) findViewById(R.id.email);
        mPermissions = (TextView) findViewById(R.id.permissions);
        // Links the SDK login flow to the callback registered below through onActivityResult.
        mCallbackManager = CallbackManager.Factory.create();

        mLoginButton = (LoginButton) findViewById(R.id.login_button);
        try {
            mLoginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));
            mLoginButton.setPublishPermissions(Arrays.asList("publish_actions"));
            mLoginButton.setAuthType(AUTH_TYPE);
            mLoginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    System.out.println("FacebookCallback >>>> onSuccess : 1");
                    isLoadFirst = false;
                    // The flag is cleared before the profile request so the delayed step in
                    // onCompleted returns the result without needing a tap.
                    UserRequest.makeUserRequest(new GetUserCallback(LoginFaceBookActivity.this).getCallback());
                }

                @Override
                public void onCancel() {
                    // Result 0 is ignored by LoginActivity, which acts only on result 1.
                    setResult(0);
                    System.out.println("FacebookCallback >>>> onCancel : 0");
                    btnLogin.setVisibility(View.GONE);
                }

                @Override
                public void onError(FacebookException error) {
                    System.out.println("FacebookCallback >>>> onError : " + error.toString());
                    btnLogin.setVisibility(View.GONE);
                }
            });
        }catch (Exception e){

        }finally {

        }
        mLoginButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Hands SDK login results to the callback manager so the callbacks registered in onCreate
        // fire.
        mCallbackManager.onActivityResult(requestCode, responseCode, intent);
        super.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onCompleted(final User user) {

        try{
            mProfilePhotoView.setImageURI(user.getPicture());
            mName.setText(user.getName());
            mId.setText(user.getId());
            // When no email is available, the notnull string is shown in red.
            if (user.getEmail() == null) {
                mEmail.setText(R.string.notnull);
                mEmail.setTextColor(Color.RED);
            } else {
                mEmail.setText(user.getEmail());
                mEmail.setTextColor(Color.BLACK);
            }
            mPermissions.setText(user.getPermissions());

            final String userid = user.getId();
            final String username = user.getName();
            final String picture_url = user.getPicture().toString();

            Runnable runnable=new Runnable(){
                @Override
                public void run() {
                    _intent = new Intent();
                    // Needs both a non-empty id and a non-empty name; otherwise the SDK button is
                    // shown again and the confirm button is hidden.
                    if (userid.length()>0 && username.length()>0) {
                        _intent.putExtra("userid", userid);
                        _intent.putExtra("username", username);
                        _intent.putExtra("picture_url", picture_url);

                        if (!isLoadFirst) {
                            setResult(1, _intent);
                            finish();
                        }else{
                            mLoginButton.setVisibility(View.GONE);
                            btnLogin.setVisibility(View.VISIBLE);
                        }

                    } else {
                        btnLogin.setVisibility(View.GONE);
                        mLoginButton.setVisibility(View.VISIBLE);
                    }
                }
            };
            // The 3000 ms delay runs once, on mHandler.
            mHandler.postDelayed(runnable, 3000);// 三秒后执行一次runnable

            mLoginButton.setVisibility(View.VISIBLE);
        }catch (Exception e){

        }finally {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        btnLogin.setVisibility(View.GONE);
        try{
            UserRequest.makeUserRequest(new GetUserCallback(this).getCallback());
        }catch (Exception e){

        }finally {

        }
    }

    @Override
    protected void onDestroy() {
        // Removes any pending delayed step so it cannot touch views or finish after this screen is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
