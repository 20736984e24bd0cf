/*
 * Launch activity that gates the app behind permissions and registration. If the app already
 * reports running, it switches the tool view and closes. Otherwise it shows a code derived from
 * device identifiers and asks for overlay, then storage, permissions, each via a callback. Once
 * these are settled, it starts MainService when a device is detected or a stored registration code
 * matches. The register button runs ActiveTask. ActiveTask accepts the typed code if it matches
 * the locally derived one, or else if an online registration succeeds. On success it stores a code
 * and starts the program.
 */
package com.belvodex.board.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvodex.board.R;
import com.belvodex.board.core.DonviewApp;
import com.belvodex.board.core.InternetFunction;
import com.belvodex.board.core.MainService;
import com.belvodex.board.core.NativeKit;
import com.belvodex.board.device.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册激活Activity
 */

public class MainActivity extends AppCompatActivity {
	
    private DonviewApp theApp;
    /**
     * Non-null only while an activation is in progress; activation() ignores presses until the
     * task clears it.
     */
    private ActiveTask authTask = null;

    private EditText userRegView;
    private View regeditFormView;
    private View progressView;
    
    /**
     * Identify the overlay-settings result in onActivityResult and the runtime permission request
     * respectively.
     */
    private final int OVERLAY_PERMISSION_REQ_CODE = 1234;
    private final int permissionsRequestCode = 124;
    private String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
	/**
	 * Filled by initPermission with the permissions not yet granted and then handed to the request
	 * dialog.
	 */
	List<String> permissionList = new ArrayList<String>();
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The theme must be set before super.onCreate so that the window is built with it.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		setTheme(R.style.translucent);
    	}
        super.onCreate(savedInstanceState);
        theApp = (DonviewApp) getApplication();
        // setRunning(true) in startProgram makes later launches take this branch instead of
        // showing the form again.
        if(theApp.getRunnig()){
        	theApp.getToolManager().viewChange();
        	finish();
        	return;
        }
        setContentView(R.layout.activity_register);

        ((TextView)findViewById(R.id.feaCode)).setText(getFeaturecode());
        userRegView = (EditText)findViewById(R.id.regCode);
        // IME_NULL covers a hardware Enter key as well as the keyboard's Done action.
        userRegView.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    activation();
                    return true;
                }
                return false;
            }
        });
        ((Button)findViewById(R.id.Activation)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                activation();
            }
        });
        ((Button)findViewById(R.id.Automatic)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                automatic();
            }
        });
        ((Button)findViewById(R.id.exit)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                exit();
            }
        });
        regeditFormView = findViewById(R.id.regedit_form);
        progressView = findViewById(R.id.regedit_progress);
        // When overlay permission is missing, settings are opened and the same permission and
        // start sequence continues in onActivityResult.
        if(checkBallPermission()){
        	if(!initPermission(permissions)){
        		showDialogTipUserRequestPermission(permissionList, getResources().getString(R.string.askpermission), getResources().getString(R.string.permissionlist));
        	}else if (Device.CheckDevice(this) > 0 || isRegisted()){
        		startProgram();
        	}
        }
        
        sendBroadcast(new Intent("action.external.note.show"));
    }

    private void automatic() {
        // Starts only when a device is detected; otherwise the notice is put into the registration
        // field as text.
        if(Device.CheckDevice(this) > 0 ){
            startProgram();
        }else{
            userRegView.setText(getString(R.string.unconnect));
        }
    }

    private void exit() {
        finish();
        // Ends the whole process, including anything started in it, not just this activity.
        System.exit(0);
    }
    
    
    private boolean checkBallPermission() {
        // Overlay permission only has to be granted at runtime from API 23 on; earlier versions
        // always pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                return false;
            }
        }
        return true;
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Refusing the overlay permission closes the activity after a toast.
                if (!Settings.canDrawOverlays(this)) {
                   Toast.makeText(this, getResources().getString(R.string.ballfail), Toast.LENGTH_SHORT).show();
                   finish();
                } else {               	
                	if(!initPermission(permissions)){
                		showDialogTipUserRequestPermission(permissionList, getResources().getString(R.string.askpermission), getResources().getString(R.string.permissionlist));
                	}else if (Device.CheckDevice(this) > 0 || isRegisted()){
                		startProgram();
                	}

                }
            }
        }
    }


    /**
     * 方法功能：初始化权限 动态获取权限
     */
    public boolean initPermission(String[] permission) {
        // Below API 23 permissions are granted at install, so this returns true; above it, any
        // ungranted entry makes it false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permission.length; i++) {
                //检查是否已获取该权限
                if (checkSelfPermission(permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    //添加到需要申请的权限list
                    permissionList.add(permission[i]);
                }
            }
            //存在未获取的权限
            if (!permissionList.isEmpty()) {
                return false;
            }
        }
        return true;
    }


	
	
    //提示用户该请求权限的弹出框
    private void showDialogTipUserRequestPermission(final List<String> permissionList, String permission, String request){

        // Not cancelable, so the user must either request the permissions or close the activity.
        new AlertDialog.Builder(this)
                .setTitle(permission)
                .setMessage(request)
                .setPositiveButton(getResources().getString(R.string.goonrun), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRequestPermission(permissionList);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false).show();
    }

    private void startRequestPermission(List<String> permissionList){
        // With nothing pending no system request is made, and onRequestPermissionsResult is not
        // reached.
        if (!permissionList.isEmpty()) {
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), permissionsRequestCode);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denial triggers the dialog. Both "still run" and cancelling it fall back to
        // the same device or registration check. An empty result array does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(grantResults.length > 0){
                boolean anyDenied = false;//是否存在授权失败的权限
                for(int i = 0; i < grantResults.length; i++){
                    switch (grantResults[i]){
                        case PackageManager.PERMISSION_DENIED://授权被拒绝
                            anyDenied = true;
                            break;
                        case PackageManager.PERMISSION_GRANTED:
                            break;
                        default:
                            break;
                    }
                }
                if(anyDenied){
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.ungetpermission));
                    builder.setPositiveButton(getResources().getString(R.string.openpermission),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.stillrun),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	if (Device.CheckDevice(MainActivity.this) > 0 || isRegisted()){
                        		startProgram();
                        	}
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        	if (Device.CheckDevice(MainActivity.this) > 0 || isRegisted()){
                        		startProgram();
                        	}
                        }
                    });
                    builder.show();
                }else{
                    if (Device.CheckDevice(this) > 0 || isRegisted()){
                		startProgram();
                	}

                }
            }
    }
}

    /**
     * Only the length is checked here; the code itself is checked in the background task.
     */
    private void activation() {
        if (authTask != null) {
            return;
        }
        userRegView.setError(null);
        String featurecode = getFeaturecode();
        String regcode = userRegView.getText().toString();
        View focusView = null;
        boolean cancel = false;
        if (!isCodeValid(regcode)) {
            userRegView.setError(getString(R.string.lenerror));
            focusView = userRegView;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            showProgress(true);
            authTask = new ActiveTask(featurecode, regcode);
            authTask.execute((Void) null);
        }
    }

    private boolean isCodeValid(String regcode) {
        // Accepts exactly 23 or 32 characters; for example a 22-character entry is rejected with
        // the length error.
        return regcode.length() == 23 || regcode.length() == 32;
    }

    /**
     * Visibility is set both before and at the end of each fade, so the final state holds even if
     * the animation is interrupted.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            regeditFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            regeditFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    regeditFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            regeditFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

 
    /**
     * Checks a registration code off the UI thread and reports through errorMsg, which is shown as
     * the field error on failure.
     */
    public class ActiveTask extends AsyncTask<Void, Void, Boolean> {
        private final String feaC, userC;
        private String errorMsg;
        ActiveTask(String feaC, String userC) {
            this.feaC = feaC;
            this.userC = userC;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // An interruption fails the attempt with errorMsg still null, so the field shows
                // no error text.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }
            // A local match stores the typed code; otherwise the online check decides.
            if(userC.equals(getRegistrationCode(feaC))){
                getPreferences(Context.MODE_PRIVATE).edit().putString("SECRET",userC).commit();
                return true;
            }else{
                InternetFunction theNet = new InternetFunction(MainActivity.this);
                 errorMsg = theNet.InternetRegister(feaC,userC);
                 // Success is signalled by the reply "true"; any other reply is shown as the
                 // error. On success the stored value is the locally derived code, not the typed
                 // one, so isRegisted compares against it later.
                 if(errorMsg.equals("true")){
                     getPreferences(Context.MODE_PRIVATE).edit().putString("SECRET",getRegistrationCode(getFeaturecode())).commit();
                     return true;
                 }else {
                     return false;
                 }
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared before anything else so a failed attempt can be retried.
            authTask = null;
            showProgress(false);
            if (success) {
                startProgram();
            } else {
                userRegView.setError(errorMsg);
                userRegView.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            authTask = null;
            showProgress(false);
        }
    }

    private String getFeaturecode(){
        // Joins the Android ID with build fields and passes the string to NativeKit. The same
        // device and build give the same input.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder buffer = new StringBuilder();
        buffer.append(androidId)
                .append(Build.BOARD)
                .append(Build.BRAND)
                .append(Build.DEVICE)
                .append(Build.DISPLAY)
                .append(Build.ID)
                .append(Build.MANUFACTURER)
                .append(Build.MODEL)
                .append(Build.PRODUCT)
                .append(Build.TAGS)
                .append(Build.TYPE)
                .append(Build.HARDWARE)
                .append(Build.SERIAL);
        return NativeKit.getFeaturecode(buffer.toString());
    }
    private String getRegistrationCode(String feaC){
        return  NativeKit.getRegistrationCode(feaC);
    }

    private void startProgram() {
    	
    	try {	// 创建一个Intent
    		Intent myintent1=new Intent();
    		myintent1.setClass(MainActivity.this, MainService.class);
    		// Starts MainService and marks the app running before closing. Any exception is only
    		// logged, leaving the form open.
    		startService(myintent1);
    		
    		((DonviewApp)getApplication()).setRunning(true);    		
    		finish();

    	} catch (Exception e) {
    		Log.e("hello", e.toString());
    	}
    
    }
    
    //判断是否注册
    public boolean isRegisted(){        
        try {
            // A "Debug" version counts as registered. Otherwise the stored code, defaulting to
            // "000", must equal the one derived from the feature code with dashes removed. Any
            // exception counts as not registered.
            if(theApp.Version()=="Debug"){
                return true;
            }else{
            	String feaCode = getFeaturecode().replace("-","");
                String regCode = getPreferences(Context.MODE_PRIVATE).getString("SECRET","000");
                if(regCode.equals(getRegistrationCode(feaCode))){
                    return true;
                }else{
                    return false;
                }
            }
        }catch (Exception ex){
            return false;
        }
    }
}
