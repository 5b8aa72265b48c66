/*
 * Keeps the SADP stack running as a long-lived service: it brings the stack up once the device has
 * a usable IP, restarts it when it fails, and relays its activation and network changes to the
 * system. onCreate wires the pieces in order: the password and network callbacks, a
 * permission-protected broadcast receiver, a startup thread, and a watchdog thread. The startup
 * thread retries InfoSadpApi.startSadp each second while an IP is present, until it succeeds or
 * about five minutes pass. The watchdog checks every five seconds and restarts the stack when
 * Util.isRun reports 1. The startup thread and the receiver share run and count, so connectivity
 * broadcasts are ignored while startup is still retrying.
 */
package com.hikvision.sadp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.hikvision.dmb.EthernetConfig;
import com.hikvision.dmb.network.InfonNetworkApi;
import com.hikvision.dmb.sadp.InfoSadpApi;
import com.hikvision.dmb.system.InfoSystemApi;
import com.hikvision.sadp.JNISadpNetCallBack;
import com.hikvision.sadp.JNISadpPwdCallBack;
import com.hikvision.sadp.SadpInitData;
import com.hikvision.sadp.Util;
import com.hikvision.sadp.util.DLog;

public class SadpService extends Service {
    public static final String TAG = "SadpService";
    public static final String ACTION_SERVICE_SADP_SERVICE = "com.hikvision.service.SADP_SERVICE";
    private Thread runThread;
    private Thread thread;
    private boolean isStart = false;
    private static final String DMB_VERSIONINFO = "dmbVersionInfo";
    private static final String SADP_VERSIONINFO = "sadpVersionInfo";
    private static final String VERSIONINFO = "versionInfo";

    private static final String ACTION_START_SADP = "com.hikvision.sadp.service.START_SADP";
    private static final String ACTION_STOP_SADP = "com.hikvision.sadp.service.STOP_SADP";
    private static final String ACTION_NET_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String ACTION_RECOVERY_SADP = "com.hikvision.sadp.service.RECOVERY_SADP";
    private static final String ACTION_PORT_CHANGE = "com.hikvision.sadp.service.PORT_CHANGE";
    private static final String ACTION_MODIFY_SADP = "com.hikvision.sadp.service.MODIFY_SADP";
    private static final String PERMISSION_SADP = "com.hikvision.sadp.permission.SADP";

    private BroadcastReceiver mReceiver = null;
    /**
     * Sleep interval in milliseconds; it is also the step by which the startup thread advances
     * count.
     */
    private static final long WAIT_TIMER = 1000;
    /**
     * run controls the startup loop and is also read by the receiver; sadpRun controls the
     * watchdog loop; onDestroy clears both.
     */
    private boolean run = false;
    private boolean sadpRun = false;
    /**
     * Milliseconds spent in the startup loop, advanced by WAIT_TIMER on each pass; once it passes
     * 300 * 1000 the loop ends and connectivity broadcasts begin restarting SADP.
     */
    private long count = 0;
    /**
     * Cached package versionCode; -1 means not yet read, and getSadpVersion fills it on its first
     * call.
     */
    public static int versionCode = -1;

    private JNISadpNetCallBack sadpNetCallBack;
    private JNISadpPwdCallBack sadpPwdCallBack;

    public SadpService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "---------SadpServic onCreate---------");
        DLog.init("dmbsadp.log");
        // The callbacks are built before the receiver is registered because the START_SADP branch
        // passes them to Util.startSadpInit.
        initCallBack();
        initBroadcast();
        initThread();
        checkThread();
        // Publishes the SADP version string for other readers after both threads are started.
        initSharedPreferences();
    }

    /**
     * 函数名称:checkThread
     * 函数功能:工作线程异常时重新启动
     * 函数参数:
     * 返 回 值:void
     */
    private void checkThread() {
        // A second call finds runThread already set and returns, so only one watchdog runs per
        // service instance.
        if (runThread != null) {
            return;
        }

        runThread = new Thread() {
            @Override
            public void run() {
                // Each pass asks Util.isRun. A return of 1 is treated as a failed stack: it is
                // stopped, given WAIT_TIMER (1 s) to settle, and restarted with the current
                // version string. Otherwise the thread only sleeps 5 s, so a failure is noticed at
                // most about 5 s late.
                while (sadpRun) {
                    try {
                        if (1 == Util.isRun()) {
                            DLog.i(TAG, "sadp thread error");
                            Util.stopSadp();
                            sleep(WAIT_TIMER);

                            String version = getVersion();
                            InfoSadpApi.startSadp(version);
                        }
                        sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        sadpRun = true;
        runThread.start();
    }

    /**
     * 函数名称:initThread
     * 函数功能:网络检测异步线程
     * 函数参数:
     * 返 回 值:void
     */
    private void initThread() {
        // Guards against starting a second startup thread.
        if (thread != null) {
            return;
        }
        thread = new Thread() {
            @Override
            public void run() {
                Log.i(TAG, "sadp thread start");
                // The loop ends either when startSadp returns 0 or when count passes 300 * 1000
                // ms. With count stepping 0, 1000, ... 300000, that is 301 passes, roughly five
                // minutes plus call time.
                while (run && count <= 300 * 1000) {
                    String ip = InfonNetworkApi.getOptimalIp();
                    if (!TextUtils.isEmpty(ip) && !ip.equals("0.0.0.0")) {
                        String version = getVersion();
                        int ret = InfoSadpApi.startSadp(version);
                        // Only a return of 0 ends the retries; any other value is retried on the
                        // next pass.
                        if (ret == 0) {
                            Log.i(TAG, "sadp thread stop");
                            run = false;
                        }
                    }
                    count = count + WAIT_TIMER;
                    try {
                        sleep(WAIT_TIMER);
                    } catch (InterruptedException e) {
                    }
                }
                Log.i(TAG, "protected thread end");
            }
        };
        run = true;
        thread.start();
    }

    /**
     * 函数名称:initCallBack
     * 函数功能:sadp激活/修改 和 网络信息修改回调
     * 函数参数:
     * 返 回 值:void
     */
    private void initCallBack() {
        // Password callback: an empty password is ignored. Otherwise, a system password that is
        // still empty marks a first activation, which is announced by the ACTIVATE_SADP broadcast
        // before the new password is stored. The check must come before modifyPassword, or it
        // would always see a password.
        sadpPwdCallBack = new JNISadpPwdCallBack(new JNISadpPwdCallBack.PwdCallBack() {
            @Override
            public void callBack(String pwd) {
                if (TextUtils.isEmpty(pwd)) {
                    return;
                }

                String sysPwd = InfoSadpApi.getPassword();
                if (TextUtils.isEmpty(sysPwd)) {
                    Log.i(TAG, "cms activity is success");
                    sendBroadcast(new Intent("com.hikvision.sadp.service.ACTIVATE_SADP"));
                }

                InfoSadpApi.modifyPassword(pwd);
            }
        });

        // Network callback: all three addresses must be non-empty. The port is applied at once and
        // kept in sys.hik.sadp.port so a later START_SADP can reapply it. The address change goes
        // to the handler as message 52, with the current DNS servers added.
        sadpNetCallBack = new JNISadpNetCallBack(new JNISadpNetCallBack.NetCallBack() {
            @Override
            public void callBack(int dhcp, String ipAddress, String subnetMask, String gateway, int port) {
                Log.i(TAG, "---------sadpNetCallBack---------" +
                        " dhcp = " + dhcp +
                        " ip = " + ipAddress +
                        " mask = " + subnetMask +
                        " gw =" + gateway +
                        " port = "+ port);

                if (TextUtils.isEmpty(ipAddress) || TextUtils.isEmpty(subnetMask) || TextUtils.isEmpty(gateway)) {
                    return;
                }

                Util.setPort(port);
                com.hikvision.sadp.util.Util.setProperty("sys.hik.sadp.port", String.valueOf(port));

                //发送异步消息
                Message message = Message.obtain();
                message.what = 52;
                Bundle bundle = new Bundle();
                bundle.putInt("dhcp", dhcp);
                bundle.putString("ip", ipAddress);
                bundle.putString("mask", subnetMask);
                bundle.putString("gw", gateway);
                bundle.putString("dns1", InfonNetworkApi.getEthernetConfig().dns1Address);
                bundle.putString("dns2", InfonNetworkApi.getEthernetConfig().dns2Address);
                message.setData(bundle);
                // Posting with a 500 ms delay moves the Ethernet update and the SADP restart out
                // of the callback and onto the handler's thread.
                handler.sendMessageDelayed(message, 500);
            }
        });
    }

    /**
     * 函数名称:initBroadcast
     * 函数功能:广播接受
     * 函数参数:
     * 返 回 值:void
     */
    private void initBroadcast() {
        // Dispatches on the six actions added to the filter below; any other action passes through
        // with no effect.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "---------SadpServic Broadcast onReceive---------");
                String action = intent.getAction();
                Log.i(TAG, "action=" + action);
                if (ACTION_START_SADP.equals(action)) {
                    DLog.i(TAG, "---------SadpServic Broadcast START_SADP---------");
                    String devModel = intent.getStringExtra("devModel");
                    String serialNumber = intent.getStringExtra("serialNumber");
                    String softVer = intent.getStringExtra("softVer");

                    int dhcp = intent.getIntExtra("dhcp", 0);
                    String ipAddress = intent.getStringExtra("ipAddress");
                    String subnetMask = intent.getStringExtra("subnetMask");
                    String routeAddress = intent.getStringExtra("routeAddress");

                    Log.e(TAG, devModel +" "+ serialNumber+" "+ softVer+" "+ dhcp+" "+ ipAddress+" "+ subnetMask+" "+ routeAddress);
                    // All six string extras are required, and a missing one ends the broadcast
                    // before any state changes; dhcp alone may be absent, in which case it reads
                    // as 0.
                    if (TextUtils.isEmpty(devModel)
                            || TextUtils.isEmpty(serialNumber)
                            || TextUtils.isEmpty(softVer)
                            || TextUtils.isEmpty(ipAddress)
                            || TextUtils.isEmpty(subnetMask)
                            || TextUtils.isEmpty(routeAddress)) {
                        return;
                    }

                    int result = -1;

                    // An existing system password means the device is already activated, so the
                    // SADP layer is told so and given the password before init.
                    String psw = InfoSadpApi.getPassword();
                    if (!TextUtils.isEmpty(psw)) {
                        Util.setActive(1);
                        Util.setAppPwd(psw);
                    }

                    // A port stored in sys.hik.sadp.port by an earlier callback or PORT_CHANGE is
                    // reapplied before init, so the setting carries over to each new init.
                    String port = com.hikvision.sadp.util.Util.getProperty("sys.hik.sadp.port");
                    Log.i(TAG, "++++++++port---------" + port);
                    if (!TextUtils.isEmpty(port)) {
                        Util.setPort(Integer.parseInt(port));
                    }

                    int ret = Util.setAppNet(dhcp, ipAddress, subnetMask, routeAddress);
                    // Init runs only when getSadpEnable returns 1. Otherwise result stays -1 in
                    // the log line, although the network info has already been set.
                    if (InfoSadpApi.getSadpEnable() == 1) {
                        SadpInitData sadpInitData = new SadpInitData(SadpInitData.LANGUAGE_CN, devModel, serialNumber, softVer);
                        result = Util.startSadpInit(sadpInitData, sadpPwdCallBack, sadpNetCallBack);
                    }
                    DLog.i(TAG, "start sadp result = " + result +
                            " start sadp net info result = " + ret);
                } else if (ACTION_STOP_SADP.equals(action)) {
                    Log.i(TAG, "---------SadpServic Broadcast STOP_SADP---------");
                    Util.stopSadp();
                } else if (ACTION_NET_CHANGE.equals(action)) {
                    Log.d(TAG, "---------SadpServic Broadcast app service action=" + action);
                    // While the startup thread is still retrying (run is true and count is within
                    // 300 * 1000 ms), connectivity changes are left to it.
                    if (run && count <= 300 * 1000) {
                        return;
                    }

                    // SADP is stopped, given WAIT_TIMER to settle, and started again only if
                    // Ethernet or Wi-Fi reports connected, so a lost link leaves SADP stopped
                    // until the next change. The sleep holds the broadcast-delivering main thread
                    // for 1 s.
                    Util.stopSadp();
                    try {
                        Thread.sleep(WAIT_TIMER);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isNetworkConnected(getApplicationContext()) && !isWifiConnected(getApplicationContext())) {
                        return;
                    }
                    String version = getVersion();
                    InfoSadpApi.startSadp(version);
                } else if (ACTION_RECOVERY_SADP.equals(action)) {
                    Log.d(TAG, "---------SadpServic Broadcast app service action=" + action);
                    // 恢复激活配置 0：恢复未激活   1：恢复激活
                    int recovery = intent.getIntExtra("recovery", 0);
                    Log.i(TAG, "---------recovery---------" + recovery);
                    Util.setActive(recovery);
                } else if (ACTION_MODIFY_SADP.equals(action)) {
                    Log.d(TAG, "---------SadpServic Broadcast app service action=" + action);
                    String password = intent.getStringExtra("password");
                    //修改/保存新的激活密码
                    if (!TextUtils.isEmpty(password)) {
                        Util.setAppPwd(password);
                    }
                } else if (ACTION_PORT_CHANGE.equals(action)) {
                    Log.d(TAG, "---------SadpServic Broadcast app service action=" + action);
                    // The -1 default together with the port > 0 check means a missing or
                    // non-positive port changes nothing.
                    int port = intent.getIntExtra("port", -1);
                    Log.i(TAG, "---------port---------" + port);
                    if (port > 0) {
                        Util.setPort(port);
                        com.hikvision.sadp.util.Util.setProperty("sys.hik.sadp.port", String.valueOf(port));
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_START_SADP);
        intentFilter.addAction(ACTION_STOP_SADP);
        intentFilter.addAction(ACTION_NET_CHANGE);
        intentFilter.addAction(ACTION_RECOVERY_SADP);
        intentFilter.addAction(ACTION_MODIFY_SADP);
        intentFilter.addAction(ACTION_PORT_CHANGE);
        // Passing PERMISSION_SADP means only senders holding that permission reach this receiver,
        // and that includes the connectivity action.
        registerReceiver(mReceiver, intentFilter, PERMISSION_SADP, null);
    }

    @Override
    public void onDestroy() {
        // Clearing run and sadpRun ends both loops after their current sleep. Only the startup
        // thread is joined, so onDestroy can wait up to about one WAIT_TIMER for it.
        unregisterReceiver(mReceiver);
        if (thread != null) {
            run = false;
            sadpRun = false;
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
    }

    private String getVersion() {
        // The versionName of com.dmb.activity is preferred; when that package is missing or yields
        // an empty name, the system build description is used instead. Every startSadp call in
        // this class takes its version from here.
        String version = getVersionPackageName("com.dmb.activity");
        return TextUtils.isEmpty(version) ? InfoSystemApi.getBuildDesc() : version;
    }

    /**
     * 函数名称:handleMessage
     * 函数功能:消息和网络更改消息处理函数
     * 函数参数:
     * 返 回 值:void
     */
    private Handler handler = new Handler() {
        // This handler is bound to the looper of the thread that constructs the service. Message
        // 51 shows the text stored under "message" as a toast, and message 52 applies network
        // changes sent by the SADP network callback.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 51: {
                    Bundle bundle = msg.getData();
                    String data = bundle.getString("message");
                    Toast.makeText(SadpService.this, data, Toast.LENGTH_SHORT).show();
                    break;
                }
                case 18: {//激活或者修改激活密码
                    Bundle bundle = msg.getData();
                    String password = bundle.getString("password");
                    break;
                }
                case 52: {//网络信息发生变化
                    Bundle bundle = msg.getData();
                    int dhcp = bundle.getInt("dhcp");
                    String ip = bundle.getString("ip");
                    String mask = bundle.getString("mask");
                    String gateway = bundle.getString("gw");
                    String dns1 = bundle.getString("dns1");
                    String dns2 = bundle.getString("dns2");

                    EthernetConfig config = InfonNetworkApi.getEthernetConfig();
                    // The two dhcp encodings are opposite: a callback value of 1 becomes 0 in the
                    // Ethernet config, and any other value becomes 1.
                    if (dhcp == 1) {
                        config.setDhcp(0);//自动获取
                    } else {
                        config.setDhcp(1);//手动获取
                    }
                    config.setIpAddress(ip);
                    config.setSubnetMask(mask);
                    config.setRouteAddress(gateway);
                    config.setDns1Address(dns1);
                    config.setDns2Address(dns2);
                    // 设置网络信息
                    InfonNetworkApi.updateDevInfo(config);
                    String version = getVersion();
                    InfoSadpApi.startSadp(version);
                }
                default:
                    break;
            }

        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 函数名称:isNetworkConnected
     * 函数功能:判断以太网是否连接
     * 函数参数:
     * Context context：上下文
     * 返 回 值:boolean
     */
    public boolean isNetworkConnected(Context context) {
        boolean flag = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Connected means the Ethernet NetworkInfo exists, is available and is in state
            // CONNECTED; a null context or missing info gives false.
            NetworkInfo infoEthernet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (infoEthernet != null && infoEthernet.isAvailable() && infoEthernet.getState() == NetworkInfo.State.CONNECTED)
                flag = true;
        }
        return flag;
    }

    /**
     * 函数名称:isWifiConnected
     * 函数功能:判断WIFI网络是否连接
     * 函数参数:
     * Context context：上下文
     * 返 回 值:boolean
     */
    public boolean isWifiConnected(Context context) {
        boolean flag = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Applies the same three checks as isNetworkConnected, but to the Wi-Fi network.
            NetworkInfo infoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (infoWifi != null && infoWifi.isAvailable() && infoWifi.getState() == NetworkInfo.State.CONNECTED)
                flag = true;
        }
        return flag;
    }

    /**
     * 函数名称:initSharedPreferences
     * 函数功能:sadp 版本 存入SharedPreferences
     * 函数参数:
     * 返 回 值:void
     */
    private void initSharedPreferences() {
        // The version string is stored under the key versionInfo in the sadpVersionInfo
        // preferences, and commit writes it synchronously during onCreate.
        SharedPreferences sadpVersionInfo = getApplicationContext().getSharedPreferences(SADP_VERSIONINFO, MODE_WORLD_READABLE);
        SharedPreferences.Editor sadpVersionInfoEditor = sadpVersionInfo.edit();

        String versionInfo = getSadpVersion();
        Log.d(TAG, VERSIONINFO + versionInfo);
        sadpVersionInfoEditor.putString(VERSIONINFO, versionInfo);
        sadpVersionInfoEditor.commit();

    }

    /**
     * 函数名称:getSadpVersion
     * 函数功能:获取包版本号信息
     * 函数参数:
     * 返 回 值:String
     */
    public String getSadpVersion() {
        // The package versionCode is read once and cached in the static field. A failed lookup
        // stores 0 so it is not retried, while a null PackageManager returns an empty string and
        // leaves the field at -1.
        if (versionCode < 0) {
            try {
                PackageManager pm = getApplicationContext().getPackageManager();
                if (pm == null) {
                    Log.e(TAG, "getVersion pm = null");
                    return "";
                }

                PackageInfo pi = pm.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
                versionCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Log.i(TAG, "init version code e=" + e.toString());
                versionCode = 0;
            }
        }

        String versionString = "V1.0.0 build 20200224 build 200224102627 BOX";

        Log.i(TAG, "versionCode =" + versionCode + ", version=" + versionString);

        // The returned version is the first 21 characters of the fixed string; versionCode is only
        // logged and does not affect the result.
        return versionString.substring(0, 21);
    }

    public String getVersionPackageName(String packageName) {
        String version = "";
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            if (pm == null) {
                Log.e(TAG, "getVersion pm = null");
                return "";
            }
            // Returns the versionName of the named package, or an empty string when the package is
            // not found or the PackageManager is null.
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi != null) {
                version = pi.versionName;
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "init version code e=" + e.toString());
        }
        return version;
    }

}
