/*
 * Shows a password-setting dialog that activates the device through InfoSadpApi. It has a live
 * strength indicator, a key filter for remote-style input, and, outside the focSignIn layout, an
 * enable switch with a QR code. A confirmed password goes to InfoSadpApi.modifyPassword and its
 * code is posted to the handler. Success re-checks activation and finishes the activity, while
 * failure restarts the service on a worker thread and rebuilds the dialog. mDialog,
 * mProgressDialog and the handler's queued messages are shared state: dismissDialog reads the
 * queue to choose between showing progress and finishing. showDialog must run before any result
 * arrives, because the handler uses mProgressDialog.
 */
package com.hikvision.sadp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.hikvision.dmb.sadp.InfoSadpApi;
import com.hikvision.sadp.util.DLog;
import com.hikvision.sadp.util.ProhibitedChineseFilter;
import com.hikvision.sadp.util.QrCodeUtil;
import com.hikvision.sadp.view.PassStrengthView;

/**
 * Acts as its own listener for the sadp switch, which is registered only in the non-focSignIn
 * branch of createDialog.
 */
public class ActiveDialog implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "ActiveDialog";
    /**
     * Built in createDialog and shown by dismissDialog while a SET_ACTIVE_STATE result is still
     * queued; it is dismissed on REACTIVE_HICORE or on an active result.
     */
    private ProgressDialog mProgressDialog;
    private EditText confirmPassWord;
    private EditText passWord;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Outcome of the last confirm-button validation; it is written and read within the same click.
     */
    private boolean enable;

    /**
     * Used with String.matches, which must match the whole string, so this accepts 8 to 16
     * non-whitespace characters; "abc 12345" fails on the inner space even though trim() keeps it.
     */
    private final String lenRegex = "\\S{8,16}$";
    /**
     * Each lookahead rejects a string made of only one kind (upper case, lower case, digits, or
     * symbols and underscore), so at least two kinds are needed: "abcdefgh" fails and "abc12345"
     * passes.
     */
    private final String regex = "^(?![A-Z]+$)(?![a-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{8,16}$";
    /**
     * Tried only after regex passes. It matches one block of lower-case letters with digits on
     * either side, or one block of digits with upper-case letters around it, so "abc12345" and
     * "ABC12345" both rate WEAK.
     */
    private final String WEAK_REGEX = "^(?=.{8,16}$)(?![a-z]+$)(?![0-9]+$)(([0-9]*[a-z]+[0-9]*)|([A-Z]*[0-9]+[A-Z]*))";
    /**
     * Matches two kinds where one forms a single block inside the other, e.g. "abcDEFgh" is
     * NORMAL; "Abc12345" mixes three kinds, matches neither this nor WEAK_REGEX, and ends as
     * STRONG.
     */
    private final String NORMAL_REGEX = "^(?=.{8,16}$)(?![\\W]+$)(?![A-Z]+$)(([0-9]*[\\W]+[0-9]*)|([a-z]*[A-Z]+[a-z]*)|([a-z]*[\\W]+[a-z]*)|([A-Z]*[\\W]+[A-Z]*))$";
    private final String STRONG_REGEX = "(?=^.{8,16}$)([0-9A-Za-z]*[^0-9A-Za-z][0-9A-Za-z]*){2,}$";
    private String str_weak;
    private String str_middle;
    private String str_strong;

    private ActiveActivity mContext;
    public final static int SET_ACTIVE_SUCCESS = 0;
    public final static int SET_ACTIVE_ERROR = 1;
    /**
     * SET_ACTIVE_STATE, GET_ACTIVE_STATE and REACTIVE_HICORE are Message.what values; the RET_ and
     * ERROR_ codes are arg1 values read by processCheckActiveResult.
     */
    public final static int SET_ACTIVE_STATE = 999;
    public final static int GET_ACTIVE_STATE = 1000;
    public final static int REACTIVE_HICORE = 1001;
    public final static int RET_HAS_ACTIVE = 1;
    public final static int RET_NOT_ACTIVE = 0;
    public final static int RET_ERROR = -1;
    public final static int ERROR_CONNECT_HOST = 10;
    public final static int ERROR_SEND_DATA_TO_HOST = 11;
    public final static int ERROR_ACCECPT_DATA_LENGTH = 12;
    /**
     * Created in the constructor with the Looper of the constructing thread; every result and UI
     * change after a native call passes through it.
     */
    private Handler handler = null;
    private Switch sadpSwitch;
    private ImageView mQrImage;
    private String appName;
    private String version;

    public ActiveDialog(ActiveActivity context, String appName, String version, boolean isShow) {
        mContext = context;
        this.appName = appName;
        this.version = version;
        this.isShow = isShow;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Drops any other queued message with the same what before handling this one, so a
                // burst of duplicate results is handled once.
                removeMessages(msg.what);
                switch (msg.what) {
                    case SET_ACTIVE_STATE:
                        processCheckResult(msg.arg1);
                        break;
                    case GET_ACTIVE_STATE:
                        processCheckActiveResult(msg.arg1);
                        break;
                    case REACTIVE_HICORE:
                        // Reached after resetActiveInfo restarts the service. The toast puts the
                        // start result code before the mode string. On these paths dismissDialog
                        // has already cleared mDialog, so createDialog builds a new dialog instead
                        // of returning early.
                        mProgressDialog.dismiss();
                        Toast.makeText(mContext, msg.arg1 + mContext.getString(R.string.mode), Toast.LENGTH_LONG).show();
                        createDialog();
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * RET_HAS_ACTIVE closes the progress dialog and the screen. Not-active and connection errors
     * restart SADP. Unknown codes leave the progress showing.
     */
    private void processCheckActiveResult(int result) {
        Log.i(TAG, "processCheckActiveResult=" + result);
        switch (result) {
            // RET_ERROR (-1) shares this branch with RET_HAS_ACTIVE, so it also closes the
            // progress dialog and finishes the activity.
            case RET_ERROR:
            case RET_HAS_ACTIVE:
                mProgressDialog.setMessage(mContext.getResources().getString(R.string.active_suc));
                mProgressDialog.dismiss();
                mContext.finish();
                break;
            case RET_NOT_ACTIVE:
                mProgressDialog.setMessage(mContext.getResources().getString(R.string.active_fail));
                resetActiveInfo();
                break;
            case ERROR_CONNECT_HOST:
            case ERROR_SEND_DATA_TO_HOST:
            case ERROR_ACCECPT_DATA_LENGTH:
                mProgressDialog.setMessage(mContext.getResources().getString(R.string.active_fail));
                resetActiveInfo();
                break;
            default:
                break;

        }
    }

    /**
     * Runs stop, a pause and start on a new thread so the blocking calls stay off the handler's
     * thread; the start code comes back as REACTIVE_HICORE, where the UI is touched.
     */
    private void resetActiveInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 重启 SADP 服务
                InfoSadpApi.stopSadp();
                try {
                    // Waits one second between stop and start; an interrupt only ends the wait
                    // early, and start still runs.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                int result = InfoSadpApi.startSadp("V1.0.0 build 20200224");
                Message message = handler.obtainMessage();
                message.what = REACTIVE_HICORE;
                message.arg1 = result;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Handles the modifyPassword code posted by activePwd. 0 restarts the service and later
     * rebuilds the dialog, and 1 re-checks activation; any other code does nothing and leaves the
     * progress dialog up.
     */
    private void processCheckResult(int result) {
        Log.i(TAG, "processCheckResult=" + result);
        switch (result) {
            case 0:
                //激活失败
                Toast.makeText(mContext, R.string.RegistrationFailed, Toast.LENGTH_LONG).show();
                mProgressDialog.setMessage(mContext.getResources().getString(R.string.active_fail));
                resetActiveInfo();
                break;
            case 1:
                //激活成功
                Toast.makeText(mContext, R.string.RegistrationSuccessful, Toast.LENGTH_LONG).show();
                // After a confirm click mDialog is already null, so this returns at once without
                // finishing the activity, leaving room for the follow-up check.
                dismissDialog();
                // 重新检查是否激活
                checkIsActive();
                break;
            default:
                break;
        }
    }

    private void checkIsActive() {
        // Maps isActivate to RET_HAS_ACTIVE (1) or RET_NOT_ACTIVE (0) and posts it, so
        // processCheckActiveResult runs in a later handler pass, not inside this one.
        int ret = InfoSadpApi.isActivate() ? 1 : 0;
        handleSendResult(GET_ACTIVE_STATE, ret);
    }

    /**
     * Layout, theme and width depend on appName. focSignIn gets dialog_set_pwd with the window
     * width fixed at 998 pixels. Any other name gets active_dialog_layout with the enable switch
     * and QR image.
     */
    private void createDialog() {
        DLog.i(TAG, "create");
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hikvision.sadp.service.ACTIVATE_SADP");
        mContext.registerReceiver(mReceiver, filter);
        // A non-null mDialog means a dialog is already up, so only the receiver registration above
        // takes effect.
        if (mDialog != null) {
            // 当前对话框已经存在
            DLog.i("The dialog is exist");
            return;
        }
        Log.d(TAG, "appName: " + appName + ",version:" + version + ",isShow:" + isShow);
        if ("focSignIn".equals(appName)) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_set_pwd, null);
            DLog.i(TAG, "The dialog is focSinIn");
            mDialog = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AppTheme))
                    .setView(view).create();
        } else {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.active_dialog_layout, null);
            DLog.i(TAG, "The dialog is focSinPlayer or default app");
            mDialog = new AlertDialog.Builder(new ContextThemeWrapper(mContext,
                    R.style.Theme_AppCompat_Dialog_Alert)).setView(view)
                    .create();
        }
        // Shown before the window is adjusted and before findViewById, since AlertDialog builds
        // its view hierarchy on first show and the lookups below would otherwise return null.
        mDialog.show();
        Window dWindow = mDialog.getWindow();
        if (dWindow != null) {
            dWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if ("focSignIn".equals(appName)) {
                DisplayMetrics dm = new DisplayMetrics();
                dWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
                WindowManager.LayoutParams lp = dWindow.getAttributes();
                Log.d(TAG, "dm.widthPixels: " + dm.widthPixels);
                lp.width = 998;
                mDialog.getWindow().setAttributes(lp);
            }
        }
        PassStrengthView pswStrengthView = mDialog.findViewById(R.id.pv_password_strength);
        passWord = mDialog.findViewById(R.id.diaPassWord);
        confirmPassWord = mDialog.findViewById(R.id.confirmPassWord);
        // Outside touches and Back do not close the dialog, so only the two buttons or the
        // activation broadcast can dismiss it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);


        str_weak = mContext.getResources().getString(R.string.Strength_Weak);
        str_middle = mContext.getResources().getString(R.string.Strength_Middle);
        str_strong = mContext.getResources().getString(R.string.Strength_Strong);
        if (!"focSignIn".equals(appName)) {
            // Only a return of 1 counts as enabled; any other value leaves the switch off and the
            // QR code hidden.
            boolean isChecked = 1 == InfoSadpApi.getSadpEnable();
            sadpSwitch = mDialog.findViewById(R.id.sadp_switch);
            sadpSwitch.setChecked(isChecked);
            // The listener is attached after setChecked, so setting the initial state does not
            // call setSadpEnable.
            sadpSwitch.setOnCheckedChangeListener(this);
            mQrImage = mDialog.findViewById(R.id.active_qr);
            showOrHideQrCode(isChecked);
        }
        mProgressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
        // 自定义风格为圆形进度条
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置对话框主题
        mProgressDialog.setTitle(mContext.getResources().getString(R.string.active));
        // 设置提示信息
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.activing));
        negativeButton = mDialog.findViewById(R.id.negativeButton);
        positiveButton = mDialog.findViewById(R.id.positiveButton);
        // Both fields are capped at 16 characters, the upper bound of the regexes, with
        // ProhibitedChineseFilter applied first.
        passWord.setFilters(new InputFilter[]{new ProhibitedChineseFilter(), new InputFilter.LengthFilter(16)});
        confirmPassWord.setFilters(new InputFilter[]{new ProhibitedChineseFilter(), new InputFilter.LengthFilter(16)});
        passWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-rated on every edit: length first, then the two-kind rule, then WEAK and
                // NORMAL in turn, and anything past both is STRONG. For example, "abcdefgh" passes
                // length but fails regex, so it shows RISK with the pwd_hint error.
                String passwordStr = passWord.getText().toString().trim();
                if (passwordStr != null) {
                    if (!passwordStr.matches(lenRegex)) {
                        passWord.setError(mContext.getString(R.string.len_limit_8_16));
                        pswStrengthView.setStrength(PassStrengthView.Strength.RISK);
                    } else if (!passwordStr.matches(regex)) {
                        DLog.i("afterTextChanged: password does not match rule");
                        passWord.setError(mContext.getString(R.string.pwd_hint));
                        pswStrengthView.setStrength(PassStrengthView.Strength.RISK);
                    } else if (passwordStr.matches(WEAK_REGEX)) {
                        pswStrengthView.setStrength(PassStrengthView.Strength.WEAK);
                    } else if (passwordStr.matches(NORMAL_REGEX)) {
                        pswStrengthView.setStrength(PassStrengthView.Strength.NORMAL);
                    } else {
                        pswStrengthView.setStrength(PassStrengthView.Strength.STRONG);
                    }
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String passwordStr = passWord.getText().toString().trim();
                String confirmStr = confirmPassWord.getText().toString().trim();
                // Checks run in order: both fields filled, then equal, then length, then the
                // two-kind rule. The strength level is not required, so a WEAK password is
                // accepted.
                if (!TextUtils.isEmpty(passwordStr) && !TextUtils.isEmpty(confirmStr)) {
                    if (!passwordStr.equals(confirmStr)) {
                        // 提示设置密码和确认密码不一致
                        confirmPassWord.setError(mContext.getString(R.string.ConfirmPwError));
                        enable = false;
                    } else if (!passwordStr.matches(lenRegex)) {
                        passWord.setError(mContext.getString(R.string.len_limit_8_16));
                        passWord.requestFocus();
                        enable = false;
                    } else if (!passwordStr.matches(regex)) {
                        passWord.setError(mContext.getString(R.string.pwd_hint));
                        passWord.requestFocus();
                        enable = false;
                    } else {
                        enable = true;
                    }
                } else {
                    confirmPassWord.setError(mContext.getString(R.string.SubDialogToast5));
                    enable = false;
                }
                // activePwd must run before dismissDialog. It queues SET_ACTIVE_STATE, and
                // dismissDialog then finds that message and shows the progress dialog instead of
                // finishing the activity.
                if (enable) {
                    activePwd(passwordStr);
                    // 发送激活广播
                    Intent intent = new Intent("com.hikvision.sadp.service.ACTIVATE_SADP");
                    mContext.sendBroadcast(intent);
                    dismissDialog();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                // 发送取消激活广播
                Intent intent = new Intent("com.hikvision.sadp.service.CANCEL_ACTIVATE_SADP");
                mContext.sendBroadcast(intent);
                mContext.finish();
            }
        });
        // Returning true consumes the key, so only keys listed in isAccept reach the dialog and
        // its fields.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                DLog.i("keyCode:" + keyCode);
                return !isAccept(keyCode);
            }
        });
    }


    /**
     * An empty string sends nothing. Otherwise the modifyPassword code reaches processCheckResult
     * through the handler, where 1 is success and 0 is failure.
     */
    private void activePwd(String passwordStr) {
        if (!TextUtils.isEmpty(passwordStr)) {
            int ret = InfoSadpApi.modifyPassword(passwordStr);
            handleSendResult(SET_ACTIVE_STATE, ret);
        }
    }

    public void showDialog() {
        createDialog();
    }

    /**
     * Clearing mDialog lets createDialog build a fresh dialog after REACTIVE_HICORE. The progress
     * dialog stays up while the activation result is pending; otherwise the activity finishes.
     */
    public void dismissDialog() {
        // A call after the dialog is gone returns here without unregistering or finishing the
        // activity.
        if (mDialog == null) {
            DLog.i("dismissDialog the dialog");
            return;
        }

        if (mDialog != null) {
            mDialog.cancel();
            mDialog.setOnKeyListener(null);
        }
        mDialog = null;
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        if (handler.hasMessages(SET_ACTIVE_STATE)) {
            mProgressDialog.show();
        } else {
            mContext.finish();
        }
    }

    /**
     * Reports the live dialog state, not the isShow flag passed to the constructor.
     */
    public boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }


    /**
     * Posting, instead of calling the processing methods directly, keeps the result in the queue
     * where dismissDialog looks for it with hasMessages; with no handler nothing is sent.
     */
    private void handleSendResult(int which, int responseCode) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = which;
        msg.arg1 = responseCode;
        handler.sendMessage(msg);
    }

    /**
     * Null whenever no dialog is up; createDialog uses it as its guard and dismissDialog clears
     * it.
     */
    private AlertDialog mDialog = null;
    /**
     * Set from the constructor and only written to the log in createDialog.
     */
    private boolean isShow;

    /**
     * Accepts D-pad, Enter, Back, Delete, letters and both digit rows, whose key codes form
     * contiguous ranges. Any other key, such as Space, Tab, Shift or a symbol key, returns false
     * and is consumed by the key listener.
     */
    private boolean isAccept(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_DEL
                || (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                || (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)
                || (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9)) {
            return true;
        }
        return false;
    }


    // 接收广播，隐藏激活窗口
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only ACTIVATE_SADP is acted on, the one action in the filter registered by
            // createDialog.
            if ("com.hikvision.sadp.service.ACTIVATE_SADP".equals(action)) {
                Log.d(TAG, "onReceive: " + action);
                dismissDialog();
            }
        }
    };

    private void setDialogShow(boolean isShow) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The id check ties this to sadp_switch. The new state is written through setSadpEnable
        // with the constructor's version, then the QR image follows it.
        if (buttonView.getId() == R.id.sadp_switch) {
            Log.d(TAG, "onCheckedChanged: " + isChecked);
            InfoSadpApi.setSadpEnable(version, isChecked);
            showOrHideQrCode(isChecked);
        }
    }

    /**
     * 显示或者隐藏激活二维码
     *
     * @param isChecked true:显示;false:隐藏
     */
    private void showOrHideQrCode(boolean isChecked) {
        Log.d(TAG, "showOrHideQrCode: " + isChecked);
        // Rebuilds a 50 dp square QR bitmap at error correction level H on every switch-on;
        // INVISIBLE rather than GONE keeps its space in the layout when off.
        if (isChecked) {
            Bitmap bitmap = QrCodeUtil.createQrBitmap(QrCodeUtil.getQrCodeString(), QrCodeUtil.CHARACTER_SET.UTF8.getCharacterSet(),
                    dp2px(mContext, 50), dp2px(mContext, 50),
                    ErrorCorrectionLevel.H.toString(), "1",
                    Color.BLACK, Color.WHITE);
            mQrImage.setImageBitmap(bitmap);
            mQrImage.setVisibility(View.VISIBLE);
        } else {
            mQrImage.setVisibility(View.INVISIBLE);
        }
    }

    public static int dp2px(Context context, float dpVal) {
        // Adds 0.5 before the int cast so halves round up: 50 dp at density 0.75 gives 37.5, then
        // 38.0, cast to 38; at density 2.0 it gives 100.5, cast to 100.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
