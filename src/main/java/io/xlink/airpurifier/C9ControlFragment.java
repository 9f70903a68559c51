/*
 * Runs the control screen for one connected device: a five-page pager shows the device state, and
 * the buttons send short ASCII commands through the hosting AirpurifierActivity. onClick builds
 * each command from state mirrored in int fields, and receiverPipe takes the device's replies,
 * splits them on '|', updates those fields and redraws images; the full status reply redraws
 * everything through update_all_ui. A Handler runnable asks for full status and refreshes weather
 * every 60 s, and a 5 s keepalive timer sends "ka" only after 5 s with no reply and no command
 * button press. The location listener supplies a city, a worker thread fetches weather text for
 * it, and handxml shows the parsed values on the main thread. onCreateView must run before
 * onResume because it builds the pages and the location client that onResume uses.
 */
package io.xlink.airpurifier;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.xlink.wifi.ui.activity.DeviceListActivity;
import io.xlink.wifi.ui.activity.GuidePager;
import io.xlink.wifi.ui.fragment.BaseFragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The hosting activity must be an AirpurifierActivity, because every send, dialog and menu call
 * casts getActivity() to it. Device state is held in plain int fields that are written by
 * receiverPipe on replies and read by onClick when it picks a toggle command.
 */
public class C9ControlFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = "C9ControlFragment";

    private LayoutInflater layoutInflater;

    private TextView view_filter_texview;

    /**
     * Starts at -1 so that the first wind press advances it to 0 and sends "&A4|0|1". It cycles
     * through 0–5 and is changed only by presses, never by device replies, so it can differ from
     * the level the device reports.
     */
    private int wind_num = -1;

    /**
     * Starts at -1 so that the first timer press advances it to 0 and sends "&A8|1". It cycles
     * through 0–4 and, like wind_num, is not updated from replies.
     */
    private int time_num = -1;

    /**
     * Holds the network flag that handxml sets on messages 128 and 129. onClick reads it and
     * blocks every button except home and more while the flag is false.
     */
    GuidePager gp = new GuidePager();

    /**
     * Set from the case-"1" and case-"7" replies; update_all_ui shows the controls when it is 1
     * and the power-off layout otherwise.
     */
    private int isopen = 0;

    /**
     * Mirror of the lock state reported in replies (case "2" and status field 5). onClick sends
     * "&A2|0" when this is 1 and "&A2|1" otherwise, so the command always depends on the last
     * reply, not on the last tap.
     */
    private int islock = 0;

    /**
     * Mirror of the state reported by case "9" and status field 12; onClick uses it to choose
     * between "&A9|0" and "&A9|1" for the set button.
     */
    private int opendengs = 0;
    private ViewPager viewPager;

    private View viewone;

    private View view_water;

    private View view_fan;

    private View view_time;

    private View view_filter;

    /**
     * Created during fragment construction, so it runs posted work on that thread's looper; it
     * carries the repeating check runnable.
     */
    Handler handler = new Handler();
    /**
     * Scratch buffer overwritten with a new command just before each sendData call; its previous
     * contents are never read.
     */
    private byte[] bbs = new byte[10];

    List<Weather> jsonStr = new ArrayList<>();

    private List<View> listview;

    private ImageView help, home, more, guolvqi, kai, fengli, timer, set, network;
    private TextView viewone_spm;
    public TextView c, pms, sd;
    private ImageView huan, timeer, timers, showAuto, huanwater, huantime, huanfilter, huanfan, fenglis, sterilizeLog;

    private RelativeLayout on_off, aircontrols_sterilize_view;
    private RelativeLayout fourview;
    private LinearLayout fiveview;

    public String device_name;

    Typeface typeface;
    /**
     * One dot per pager page, in page order, built in setViewpager and recoloured by MyListener
     * when the page changes.
     */
    private ImageView imageViews[];
    private LocalActivityManager manager;
    private ImageView ssdshi, ssdge;

    private ImageButton kaiji;

    private ImageView oneh2o;

    public View view;
    private ImageView airdeng;

    private ImageView fan;

    private ImageButton yasuo;

    private RelativeLayout aircontrols_oneview, aircontrols_twoview;

    private int h2o;
    private int child_lock;
    private int deng;
    private ImageView image_filte;

    private int sterilize;
    private int sterilize_instruction = 0;

    private ImageButton moreDev;

    boolean timercheck = false;

    CountDownTimer kj_timer;

    /**
     * Returns the pager to page 0 five seconds after it was started. Wind and timer presses jump
     * to their page and restart it, so the pager goes back five seconds after the last press
     * rather than after the first.
     */
    CountDownTimer btn_timer = new CountDownTimer(5000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            viewPager.setCurrentItem(0);
        }
    };

    /**
     * The three weather strings are written by the getXml worker thread and read on the main
     * thread by handxml case 1. A fetch that finds no tag leaves the earlier value in place.
     */
    private String xmlwd;
    private String xmlpm;
    private String xmlsd;

    /**
     * Main-thread receiver for results coming from other threads: what 1 shows parsed weather,
     * what 2 logs a failed fetch, and what 128 and 129 switch the network icon and the gp flag
     * that gates onClick.
     */
    Handler handxml = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    // Because the fields keep earlier values, a reply missing a tag redisplays the
                    // value from the previous successful fetch.
                    if (xmlwd != null) {
                        c.setText(xmlwd);
                    }
                    if (xmlpm != null) {
                        // getnum pads short readings with zeros, for example "35" is shown as
                        // "035".
                        getnum(xmlpm, pms);
                    }

                    // Only the first two characters are shown, so a reading such as "65%" is
                    // displayed as "65"; a reading of two characters or fewer is not shown at all
                    // and the old text stays.
                    if(xmlsd != null && xmlsd.length() > 2){
                        sd.setText(xmlsd.substring(0, 2));
                    }

                    break;
                case 2:
                    Log.e(TAG, "获取天气数据失败");
                    break;
                case 128:
                    // Network lost: the icon changes and gp's flag turns false, after which
                    // onClick shows a toast instead of sending commands.
                    network.setImageDrawable(getResources().getDrawable(
                            R.drawable.awifi));
                    Log.e(TAG, "无网络");
                    gp.setWifiStatus(false);
                    break;
                case 129:
                    // Network back: the icon changes and gp's flag turns true, so onClick sends
                    // commands again.
                    network.setImageDrawable(getResources().getDrawable(
                            R.drawable.lwifi));
                    Log.e(TAG, "有网络");
                    gp.setWifiStatus(true);
                    break;
                default:
                    Log.e(TAG, "error mgs");
                    break;
            }
        }
    };
    /**
     * Keepalive timer created in onCreate; receiverPipe and the command branch of onClick cancel
     * and restart it, so "ka" goes out only after five quiet seconds.
     */
    CountDownTimer keepalive_timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate because onFinish casts getActivity(). onFinish sends "ka" and starts
        // the same timer again, so it repeats every five seconds until onDestroy cancels it.
        keepalive_timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ((AirpurifierActivity)getActivity()).sendData("ka".getBytes());
                keepalive_timer.start();
            }
        }.start();
    }

    boolean sendSuccess = true;
    /**
     * Requests full status ("&A7|0") and refreshes weather every 60 seconds. A failed send does not
     * stop it. While the device is offline it keeps rescheduling without sending.
     */
    Runnable check = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG,"timer get status");
            // While the activity reports the device offline, nothing is sent and no weather fetch
            // starts, but the runnable still reschedules itself below.
            if(((AirpurifierActivity) getActivity()).isOnline) {
                bbs = "&A7|0".getBytes();
                sendSuccess = ((AirpurifierActivity) getActivity()).sendData(bbs);
                // Weather is refreshed for whatever city the location listener last stored, or the
                // default city if no location has arrived yet.
                getXml(bdcitydata);
            }
            // Reposting itself here keeps the poll running every 60 s until onStop removes it.
            handler.postDelayed(this ,60000);
        }
    };

    /**
     * Started by update_all_ui when a status reply first reports sterilize as 1; after five
     * seconds it hides the sterilize overlay and brings the pager back.
     */
    CountDownTimer sterilizeTime = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
        	aircontrols_sterilize_view.setVisibility(View.GONE);
        	viewPager.setVisibility(View.VISIBLE);
        }
    };
    
    @Override
    public void onResume() {
        // Each time the fragment resumes, it returns to the overview page and restarts location
        // and the status poll, which onStop stopped. A pending poll is removed first, so one runs.
        super.onResume();
        viewPager.setCurrentItem(0);
        mloctionclient.start();
        handler.removeCallbacks(check);
        handler.post(check);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location and polling stop here, but the keepalive timer keeps sending until onDestroy.
        mloctionclient.stop();
        handler.removeCallbacks(check);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-restarting keepalive loop; without this, onFinish would keep firing after
        // the fragment has gone and cast a missing activity.
        keepalive_timer.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        // The root view must be assigned before setViewpager and initView run, since both look up
        // child views inside it.
        view = inflater.inflate(R.layout.c9control, container, false);
        // The font is applied in initView to the pm and weather number labels.
        typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/helveticaneue-thincond.otf");// 字体引入
        manager = new LocalActivityManager(getActivity(), true);
        manager.dispatchCreate(savedInstanceState);

        layoutInflater = LayoutInflater.from(this.getActivity());
        // Order matters: setViewpager inflates the page views that initView searches, initView
        // fills the fields that initClick and setDeviceName use, and getWeatherData creates the
        // location client that onResume and onStop call.
        setViewpager();
        initView();
        initClick();
        setDeviceName();
        getWeatherData();

        // Starts the status poll at once. onStop removes it, and onResume posts it again.
        handler.post(check);
        return view;

    }

    private void getWeatherData() {
        // The client is created and started here; onResume starts it again and onStop stops it, so
        // it only runs while the fragment is visible.
        mloctionclient = new LocationClient(getActivity());
        mloctionclient.registerLocationListener(myListener);
        setLocationOption();
        mloctionclient.start();
        Log.e(TAG, "定位成功");
    }

    private void setDeviceName() {
        // device_name must have been set through updataUI before onCreateView runs, because equals
        // is called on it directly. An empty name shows the fixed default label.
        if (device_name.equals("")) {
            airname.setText("AIRVALLEY O2");
        } else {
            airname.setText(device_name);
        }
    }

    private void setViewpager() {
        // Pages are inflated without a parent; the adapter attaches and detaches them from the
        // pager.
        viewone = layoutInflater.inflate(R.layout.viewone, null);
        view_water = layoutInflater.inflate(R.layout.view_water, null);
        view_fan = layoutInflater.inflate(R.layout.view_fan, null);
        view_time = layoutInflater.inflate(R.layout.view_time, null);
        view_filter = layoutInflater.inflate(R.layout.view_filter, null);

        // The list order is the page index: 0 viewone, 1 view_water, 2 view_fan, 3 view_time, 4
        // view_filter. Wind presses jump to index 2 and timer presses to index 3, so reordering
        // this list changes where those buttons land.
        listview = new ArrayList<View>();

        listview.add(viewone);
        listview.add(view_water);
        listview.add(view_fan);
        listview.add(view_time);
        listview.add(view_filter);

        imageViews = new ImageView[listview.size()];
        ViewGroup group = (ViewGroup) view.findViewById(R.id.diandian);
        viewPager = (ViewPager) view.findViewById(R.id.threes);

        // One indicator dot per page is added to the diandian group; the first starts highlighted
        // because the pager opens on page 0.
        for (int i = 0; i < listview.size(); i++) {
            imageViews[i] = new ImageView(getActivity());

            imageViews[i].setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.ldian);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.adain);

            }
            LinearLayout.LayoutParams laypar = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // Margins are in pixels, not density-independent units, so the dot spacing varies with
            // screen density.
            laypar.leftMargin = 5;
            laypar.rightMargin = 5;

            /*
             * （CLASS ViewGroup.LayoutParams）：子就布局需要提供一个layout参数。父类将布局参数类型
			 * MARGIN_PARAME边缘参数赋值到子类的布局上。每个孩子就有这样的价值,作为一个父类的元素。
			 */
            group.addView(imageViews[i], laypar);
        }
        // The adapter serves the views from listview, and the page listener keeps the dots in step
        // with the current page.
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new MyListener());
        viewPager.setCurrentItem(0);
    }

    private TextView view_filter_tv_toast;

    private TextView nullwater;

    /**
     * Looks up views in two places: the top-level layout held in view, and the five page views
     * inflated by setViewpager. Each id must be searched for in the view that actually contains
     * it.
     */
    private void initView() {
        help = (ImageView) view.findViewById(R.id.help);
        home = (ImageView) view.findViewById(R.id.home);
        more = (ImageView) view.findViewById(R.id.more);
        guolvqi = (ImageView) view.findViewById(R.id.guolvqi);
        kai = (ImageView) view.findViewById(R.id.kai);
        fengli = (ImageView) view.findViewById(R.id.fengli);
        timer = (ImageView) view.findViewById(R.id.time);
        set = (ImageView) view.findViewById(R.id.set);

        c = (TextView) view.findViewById(R.id.c);
        sd = (TextView) view.findViewById(R.id.sd);
        pms = (TextView) view.findViewById(R.id.pm);

        // The five ring images, one on each page, always receive the same drawable from the wind
        // UI methods so every page shows the same level.
        huan = (ImageView) viewone.findViewById(R.id.yuanling0);
        huanwater = (ImageView) view_water.findViewById(R.id.yuanviewwater);
        huanfan = (ImageView) view_fan.findViewById(R.id.yuanviewfan);
        huantime = (ImageView) view_time.findViewById(R.id.yuanviewtime);
        huanfilter = (ImageView) view_filter.findViewById(R.id.yuanviewfilter);
        fenglis = (ImageView) viewone.findViewById(R.id.blad);

        timers = (ImageView) view_time.findViewById(R.id.view_time_time);
        timeer = (ImageView) viewone.findViewById(R.id.timerss);
        // The network icon sits on the first page and is swapped by handxml on messages 128 and
        // 129.
        network = (ImageView) viewone.findViewById(R.id.wifiss);

        showAuto = (ImageView) viewone.findViewById(R.id.auto_picture);

        viewone_spm = (TextView) viewone.findViewById(R.id.spm_viewone);
        viewone_spm.setTypeface(typeface);
        c.setTypeface(typeface);
        sd.setTypeface(typeface);
        pms.setTypeface(typeface);

        ssdshi = (ImageView) viewone.findViewById(R.id.view_shi);
        ssdge = (ImageView) viewone.findViewById(R.id.view_ge);

        // The kaiji button sits in the top-level layout and is shown with on_off when the device
        // reports it is off.
        kaiji = (ImageButton) view.findViewById(R.id.open_btns);
        oneh2o = (ImageView) viewone.findViewById(R.id.nulles);

        on_off = (RelativeLayout) view.findViewById(R.id.wait);

        fan = (ImageView) view_fan.findViewById(R.id.fan);

        image_filte = (ImageView) view_filter.findViewById(R.id.filter);
        view_filter_texview = (TextView) view_filter
                .findViewById(R.id.filter_text);
        // The large water image on the water page; the small one on the first page is oneh2o, and
        // update_water_ui changes both together.
        view_water_water = (ImageView) view_water.findViewById(R.id.box);

        aircontrols_sterilize_view = (RelativeLayout) view.findViewById(R.id.sterilize_view);
        fourview = (RelativeLayout) view.findViewById(R.id.four);
        fiveview = (LinearLayout) view.findViewById(R.id.five);
        airdeng = (ImageView) viewone.findViewById(R.id.viewonedeng);
        airname = (TextView) view.findViewById(R.id.c9_dev_name);

        yasuo = (ImageButton) viewone.findViewById(R.id.suo);

        aircontrols_oneview = (RelativeLayout) view.findViewById(R.id.one);
        aircontrols_twoview = (RelativeLayout) view.findViewById(R.id.two);

        nullwater = (TextView) view_water.findViewById(R.id.nullwater);
        view_filter_tv_toast = (TextView) view_filter
                .findViewById(R.id.layout_chages_text);

        moreDev = (ImageButton) view.findViewById(R.id.more_dev);
        // Icon on the first page shown while a status reply reports sterilize as 1.
        sterilizeLog = (ImageView) viewone.findViewById(R.id.viewone_shajun);
    }

    private ImageView view_water_water;

    public TextView airname;

    /**
     * The eleven views registered here all route to onClick, which tells them apart by comparing
     * identity.
     */
    private void initClick() {
        help.setOnClickListener(C9ControlFragment.this);
        home.setOnClickListener(C9ControlFragment.this);
        more.setOnClickListener(C9ControlFragment.this);
        kai.setOnClickListener(C9ControlFragment.this);
        fengli.setOnClickListener(C9ControlFragment.this);
        timer.setOnClickListener(C9ControlFragment.this);
        set.setOnClickListener(C9ControlFragment.this);

        kaiji.setOnClickListener(C9ControlFragment.this);

        yasuo.setOnClickListener(C9ControlFragment.this);

        moreDev.setOnClickListener(C9ControlFragment.this);

        image_filte.setOnClickListener(C9ControlFragment.this);

    }

    @Override
    public void onClick(View v) {

        // Without the network flag, only home and more act; every other button just shows a toast
        // and sends nothing.
        if(!gp.getWifiStatus() && v != home && v != more){
            Toast.makeText(getActivity(), "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
        }
        else{

            // Opens the device list and finishes the activity through its static reference.
            // Execution then continues into the chain below, where this view matches no branch
            // except the final else, so it only restarts the keepalive timer.
            if(v == moreDev){
                startActivity(new Intent(getActivity(), DeviceListActivity.class));
                AirpurifierActivity.airpurifierAct.finish();
            }

            // help, home and more are handled before the else branch and so do not restart the
            // keepalive timer.
            if (v == help) {
                bbs = "&AE|1".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
            } else if (v == home) {
                viewPager.setCurrentItem(0);
            } else if (v == more) {
                ((AirpurifierActivity) getActivity()).showMore(v);
            } else {
                // Every command button restarts the five-second keepalive window, since a command
                // is about to go out.
                keepalive_timer.cancel();
                keepalive_timer.start();
                if (v == yasuo) {
                    // islock changes only when a reply arrives, so two taps before a reply both
                    // send the same command.
                    if (1 == islock) {
                        bbs = "&A2|0".getBytes();
                        ((AirpurifierActivity) getActivity()).sendData(bbs);

                    } else {
                        bbs = "&A2|1".getBytes();
                        ((AirpurifierActivity) getActivity()).sendData(bbs);
                    }

                } else if (v == kai) {
                    bbs = "&A1|0".getBytes();
                    ((AirpurifierActivity) getActivity()).sendData(bbs);

                } else if (v == fengli) {
                    initChangeWind();
                } else if (v == timer) {
                    initChangeTime();
                } else if (v == set) {
                    // Same reply-driven toggle as the lock button, using opendengs.
                    if (1 == opendengs) {
                        bbs = "&A9|0".getBytes();
                        ((AirpurifierActivity) getActivity()).sendData(bbs);
                    } else {
                        bbs = "&A9|1".getBytes();
                        ((AirpurifierActivity) getActivity()).sendData(bbs);
                    }

                } else if (v == kaiji) {
                    // The reply with command "1" decides what is shown; the pager is put on page 0
                    // so it opens on the first page when the controls reappear.
                    bbs = "&A1|1".getBytes();
                    sendSuccess = ((AirpurifierActivity)getActivity()).sendData(bbs);
                    viewPager.setCurrentItem(0);
                } else if (v == image_filte) {
                    ((AirpurifierActivity) getActivity()).ResetFilterDialog();
                }
            }
        }

    }

    /**
     * Advances the timer step and wraps after 4, for example a time_num of 4 becomes 5 and then 0,
     * so the presses cycle 0, 1, 2, 3, 4, 0.
     */
    private void initChangeTime() {
        time_num = time_num + 1;
        if (time_num > 4) {
            time_num = 0;
        }
        changeClickTime(time_num);
    }

    /**
     * Tags 0 to 3 send "&A8|1" to "&A8|4" and tag 4 sends "&A8|0". The case-"8" reply maps those
     * digits back to the same tags, so update_time_ui receives the number that was sent.
     */
    private void changeClickTime(int tag) {
        Log.e(TAG, "changeClickTime = " + tag);
        viewPager.setCurrentItem(3);

        switch (tag) {
            case 0:
                bbs = "&A8|1".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                // Only tag 0 starts btn_timer without cancelling it first; every other tag cancels
                // and restarts it.
                btn_timer.start();
                break;
            case 1:
                btn_timer.cancel();
                btn_timer.start();
                bbs = "&A8|2".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                break;
            case 2:
                bbs = "&A8|3".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                btn_timer.cancel();
                btn_timer.start();
                break;
            case 3:
                bbs = "&A8|4".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                btn_timer.cancel();
                btn_timer.start();
                break;
            case 4:
                bbs = "&A8|0".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                btn_timer.cancel();
                btn_timer.start();
                break;
        }
    }

    /**
     * Advances the wind step and wraps after 5, for example a wind_num of 5 becomes 6 and then 0,
     * so presses cycle through six commands.
     */
    private void initChangeWind() {
        wind_num = wind_num + 1;
        if (wind_num > 5) {
            wind_num = 0;
        }

        changeClickwind(wind_num);
    }

    /**
     * Tags 0 to 4 send "&A4|0|1" to "&A4|0|5" and tag 5 sends "&A4|1|0". The page moves to index 2
     * before the send, so the fan page is showing when the reply redraws it.
     */
    private void changeClickwind(int tag) {
        Log.e(TAG, "changeClickwind = " + tag);
        viewPager.setCurrentItem(2);

        switch (tag) {
            case 0:
                bbs = "&A4|0|1".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                btn_timer.start();
                break;
            case 1:
                btn_timer.cancel();
                btn_timer.start();
                bbs = "&A4|0|2".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                break;
            case 2:
                btn_timer.cancel();
                btn_timer.start();
                bbs = "&A4|0|3".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                break;
            case 3:
                bbs = "&A4|0|4".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                btn_timer.cancel();
                btn_timer.start();
                break;
            case 4:
                bbs = "&A4|0|5".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                btn_timer.cancel();
                btn_timer.start();
                break;
            case 5:
                bbs = "&A4|1|0".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                btn_timer.cancel();
                btn_timer.start();

                break;

        }
    }

    /**
     * Draws the wind level without the auto icon. Levels 0 and 1 show the same images; any value
     * outside 0–5 only hides the auto icon and leaves the rest unchanged.
     */
    private void update_wind_ui(int wind_level) {
        showAuto.setVisibility(View.INVISIBLE);
        switch (wind_level) {
            case 0:

                huan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));
                huanfan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));
                huanfilter.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));
                huantime.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));
                huanwater.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));

                fenglis.setImageDrawable(getResources().getDrawable(
                        R.drawable.level_1));
                fan.setImageDrawable(getResources().getDrawable(R.drawable.fun_1));
                break;
            case 1:
                huan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));
                huanfan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));
                huanfilter.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));
                huantime.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));
                huanwater.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));


                fenglis.setImageDrawable(getResources().getDrawable(
                        R.drawable.level_1));
                fan.setImageDrawable(getResources().getDrawable(R.drawable.fun_1));
                break;

            case 2:
                huan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light2));
                huanfan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light2));
                huanfilter.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light2));
                huantime.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light2));
                huanwater.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light2));


                fenglis.setImageDrawable(getResources().getDrawable(
                        R.drawable.level_2));
                fan.setImageDrawable(getResources().getDrawable(R.drawable.fun_2));
                break;

            case 3:
                huan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light3));
                huanfan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light3));
                huanfilter.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light3));
                huantime.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light3));
                huanwater.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light3));


                fenglis.setImageDrawable(getResources().getDrawable(
                        R.drawable.level_3));
                fan.setImageDrawable(getResources().getDrawable(R.drawable.fun_3));
                break;

            case 4:
                huan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light4));
                huanfan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light4));
                huanfilter.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light4));
                huantime.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light4));
                huanwater.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light4));


                fenglis.setImageDrawable(getResources().getDrawable(
                        R.drawable.level_4));
                fan.setImageDrawable(getResources().getDrawable(R.drawable.fun_4));
                break;

            case 5:
                huan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light5));
                huanfan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light5));
                huanfilter.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light5));
                huantime.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light5));
                huanwater.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light5));

                fenglis.setImageDrawable(getResources().getDrawable(
                        R.drawable.level_5));
                fan.setImageDrawable(getResources().getDrawable(R.drawable.fun_5));
                break;

            default:
                break;

        }

    }

    /**
     * Only steps 0 and 4 change the small timer icon on the first page; steps 1 to 3 change only
     * the large image on the time page. Other values change nothing.
     */
    private void update_time_ui(int timeset) {
        switch (timeset) {
            case 0:
                timeer.setImageDrawable(getResources().getDrawable(
                        R.drawable.ltimer));
                timers.setImageDrawable(getResources().getDrawable(
                        R.drawable.time1));

                break;

            case 1:
                timers.setImageDrawable(getResources().getDrawable(
                        R.drawable.time2));
                break;

            case 2:
                timers.setImageDrawable(getResources().getDrawable(
                        R.drawable.time3));
                break;

            case 3:
                timers.setImageDrawable(getResources().getDrawable(
                        R.drawable.time4));
                break;

            case 4:
                timers.setImageDrawable(getResources().getDrawable(
                        R.drawable.time));
                timeer.setImageDrawable(getResources().getDrawable(
                        R.drawable.atimer));

                break;

            default:
                break;
        }
    }

    /**
     * Picks one of eleven images from the percentage: 100 uses filter0, then each ten-point band
     * down, for example 57 falls in 50–59 and uses filter5. The bands do not overlap, so exactly
     * one applies for 0–100; update_all_ui only calls with values in that range.
     */
    private void update_filter_mesh_ui(int filter_value) {
        String gguolvwang = Integer.toString(filter_value) + "%";
        if (filter_value == 100) {
            image_filte.setImageDrawable(getResources().getDrawable(
                    R.drawable.filter0));
            view_filter_tv_toast.setVisibility(View.GONE);
            view_filter_texview.setText(gguolvwang);
            guolvqi.setVisibility(View.GONE);
        }
        if (filter_value >= 90 && filter_value < 100) {
            image_filte.setImageDrawable(getResources().getDrawable(
                    R.drawable.filter1));
            view_filter_tv_toast.setVisibility(View.GONE);
            view_filter_texview.setText(gguolvwang);
            guolvqi.setVisibility(View.GONE);
        }
        if (filter_value >= 80 && filter_value < 90) {
            image_filte.setImageDrawable(getResources().getDrawable(
                    R.drawable.filter2));
            view_filter_texview.setText(gguolvwang);
            view_filter_tv_toast.setVisibility(View.GONE);
            guolvqi.setVisibility(View.GONE);
        }
        if (filter_value >= 70 && filter_value < 80) {
            image_filte.setImageDrawable(getResources().getDrawable(
                    R.drawable.filter3));
            view_filter_texview.setText(gguolvwang);
            view_filter_tv_toast.setVisibility(View.GONE);
            guolvqi.setVisibility(View.GONE);
        }

        if (filter_value >= 60 && filter_value < 70) {
            image_filte.setImageDrawable(getResources().getDrawable(
                    R.drawable.filter4));
            view_filter_texview.setText(gguolvwang);
            view_filter_tv_toast.setVisibility(View.GONE);
            guolvqi.setVisibility(View.GONE);
        }

        if (filter_value >= 50 && filter_value < 60) {
            image_filte.setImageDrawable(getResources().getDrawable(
                    R.drawable.filter5));
            view_filter_texview.setText(gguolvwang);
            view_filter_tv_toast.setVisibility(View.GONE);
            guolvqi.setVisibility(View.GONE);
        }

        if (filter_value >= 40 && filter_value < 50) {
            image_filte.setImageDrawable(getResources().getDrawable(
                    R.drawable.filter6));
            view_filter_texview.setText(gguolvwang);
            view_filter_tv_toast.setVisibility(View.GONE);
            guolvqi.setVisibility(View.GONE);
        }

        if (filter_value >= 30 && filter_value < 40) {
            image_filte.setImageDrawable(getResources().getDrawable(
                    R.drawable.filter7));
            view_filter_texview.setText(gguolvwang);
            view_filter_tv_toast.setVisibility(View.GONE);
            guolvqi.setVisibility(View.GONE);
        }

        if (filter_value >= 20 && filter_value < 30) {
            image_filte.setImageDrawable(getResources().getDrawable(
                    R.drawable.filter8));
            view_filter_texview.setText(gguolvwang);
            view_filter_tv_toast.setVisibility(View.GONE);
            guolvqi.setVisibility(View.GONE);
        }

        if (filter_value >= 10 && filter_value < 20) {
            image_filte.setImageDrawable(getResources().getDrawable(
                    R.drawable.filter9));
            // Below 20 the hint label on the filter page becomes visible.
            view_filter_tv_toast.setVisibility(View.VISIBLE);

            view_filter_texview.setText(gguolvwang);
            guolvqi.setVisibility(View.GONE);
        }

        if (filter_value >= 0 && filter_value < 10) {
            view_filter_texview.setText(gguolvwang);
            image_filte.setImageDrawable(getResources().getDrawable(
                    R.drawable.filter10));
            view_filter_tv_toast.setVisibility(View.VISIBLE);
            // Below 10 the guolvqi icon also appears and a toast is shown; since each status reply
            // redraws, the toast repeats on every poll while the value stays that low.
            guolvqi.setVisibility(View.VISIBLE);

            Toast.makeText(getActivity(), "请更换过滤器",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Picks the water images by ten-point band in the same way as the filter. From 80 up the label
     * reads the stop text in black, from 20 to 79 it is hidden, and below 20 it asks for water. A
     * value above 100 matches no band and leaves the previous images.
     */
    private void update_water_ui(int water_level) {
        if (water_level == 100) {

            view_water_water.setImageDrawable(getResources().getDrawable(
                    R.drawable.water_100));
            oneh2o.setImageDrawable(getResources().getDrawable(
                    R.drawable.s_water100));

            nullwater.setText("停止加水");
            nullwater.setTextColor(Color.BLACK);
            nullwater.setVisibility(View.VISIBLE);

            // Shown on every status reply while the level stays at 100, so it repeats with each 60
            // s poll.
            Toast.makeText(getActivity(), "水已满，请停止加水",
                    Toast.LENGTH_SHORT).show();

        }

        if (water_level >= 90 && water_level < 100) {
            view_water_water.setImageDrawable(getResources().getDrawable(
                    R.drawable.water_90));
            oneh2o.setImageDrawable(getResources().getDrawable(
                    R.drawable.s_water90));

            nullwater.setVisibility(View.VISIBLE);
            nullwater.setText("停止加水");
            nullwater.setTextColor(Color.BLACK);
        }

        if (water_level >= 80 && water_level < 90) {
            view_water_water.setImageDrawable(getResources().getDrawable(
                    R.drawable.water_80));
            nullwater.setTextColor(Color.BLACK);
            oneh2o.setImageDrawable(getResources().getDrawable(
                    R.drawable.s_water80));
            nullwater.setVisibility(View.VISIBLE);
            nullwater.setText("停止加水");
        }

        if (water_level >= 70 && water_level < 80) {
            view_water_water.setImageDrawable(getResources().getDrawable(
                    R.drawable.water_70));
            oneh2o.setImageDrawable(getResources().getDrawable(
                    R.drawable.s_water70));
            nullwater.setVisibility(View.GONE);

        }

        if (water_level >= 60 && water_level < 70) {
            view_water_water.setImageDrawable(getResources().getDrawable(
                    R.drawable.water_60));
            oneh2o.setImageDrawable(getResources().getDrawable(
                    R.drawable.s_water60));
            nullwater.setVisibility(View.GONE);

        }

        if (water_level >= 50 && water_level < 60) {

            view_water_water.setImageDrawable(getResources().getDrawable(
                    R.drawable.water_50));
            oneh2o.setImageDrawable(getResources().getDrawable(
                    R.drawable.s_water50));

            nullwater.setVisibility(View.GONE);

        }

        if (water_level >= 40 && water_level < 50) {
            view_water_water.setImageDrawable(getResources().getDrawable(
                    R.drawable.water_40));
            oneh2o.setImageDrawable(getResources().getDrawable(
                    R.drawable.s_water40));
            nullwater.setVisibility(View.GONE);

        }

        if (water_level >= 30 && water_level < 40) {

            view_water_water.setImageDrawable(getResources().getDrawable(
                    R.drawable.water_30));
            oneh2o.setImageDrawable(getResources().getDrawable(
                    R.drawable.s_water30));
            nullwater.setVisibility(View.GONE);

        }

        if (water_level >= 20 && water_level < 30) {
            view_water_water.setImageDrawable(getResources().getDrawable(
                    R.drawable.water_20));
            oneh2o.setImageDrawable(getResources().getDrawable(
                    R.drawable.s_water20));
            nullwater.setVisibility(View.GONE);

        }

        if (water_level >= 10 && water_level < 20) {
            oneh2o.setImageDrawable(getResources().getDrawable(
                    R.drawable.s_water10));

            view_water_water.setImageDrawable(getResources().getDrawable(
                    R.drawable.water_10));
            nullwater.setVisibility(View.VISIBLE);
            nullwater.setText("请加水");
        }

        if (water_level >= 0 && water_level < 10) {
            oneh2o.setImageDrawable(getResources().getDrawable(
                    R.drawable.s_water0));


            view_water_water.setImageDrawable(getResources().getDrawable(
                    R.drawable.water_0));
            nullwater.setVisibility(View.VISIBLE);
            nullwater.setText("请加水");
            // Like the full-tank toast, this repeats on each status reply while the level stays
            // below 10.
            Toast.makeText(getActivity(), "水位不足，请加水",
                    Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Redraws the whole screen from the fields filled by the case-"7" reply, so it must only run
     * after those fields have been parsed.
     */
    private void update_all_ui() {
        if (1 == isopen) {
            viewPager.setVisibility(View.VISIBLE);
            Log.e(TAG, "显示kaiji机");
            fourview.setVisibility(View.VISIBLE);
            fiveview.setVisibility(View.VISIBLE);
            on_off.setVisibility(View.GONE);

            aircontrols_sterilize_view.setVisibility(View.GONE);

            // The pm reading is padded by getnum, for example 8 is shown as "008".
            getnum(Integer.toString(pm), viewone_spm);

            // The overlay is shown only on the first reply with sterilize 1; sterilize_instruction
            // then becomes 1 so later replies do not restart sterilizeTime, until a reply with 0
            // resets it.
            if(sterilize >= 0){
                if(1 == sterilize){
                    sterilizeLog.setVisibility(View.VISIBLE);
                    if(sterilize_instruction != sterilize){
                        Log.e(TAG, "执行杀菌代码");
                        sterilize_instruction = 1;
                        viewPager.setVisibility(View.GONE);
                        aircontrols_sterilize_view.setVisibility(View.VISIBLE);
                        sterilizeTime.start();
                    }
                }else if(0 == sterilize){
                    Log.e(TAG, "执行bu杀菌代码");
                    aircontrols_sterilize_view.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    sterilizeLog.setVisibility(View.INVISIBLE);
                    sterilize_instruction = 0;
                }


            }


            // Copying the reported states into opendengs and islock lets the next tap of set or
            // the lock button toggle from what the device last reported.
            if (1 == deng) {
                opendengs = 1;
                airdeng.setImageDrawable(getResources().getDrawable(
                        R.drawable.lighton));
            } else {
                opendengs = 0;
                airdeng.setImageDrawable(getResources().getDrawable(
                        R.drawable.lightoff));
            }

            if (1 == child_lock) {
                islock = 1;
                yasuo.setImageDrawable(getResources().getDrawable(R.drawable.lsuo));

            } else {
                islock = 0;
                yasuo.setImageDrawable(getResources().getDrawable(R.drawable.asuo));
            }

            // Splits the humidity into two digit images, for example 57 gives tens 5 and ones 7,
            // and 6 gives tens 0 and ones 6. From 100 up the tens value exceeds 9 and the tens
            // image is left unchanged; a negative value leaves the ones image unchanged.
            int tens = 0;
            int ones = 0;
            if (viewsd >= 10) {
                tens = viewsd / 10;
                ones = viewsd - (tens * 10);
            }
            if (viewsd < 10) {
                ones = viewsd;
            }

            switch (tens) {
                case 0:
                    ssdshi.setImageDrawable(getResources().getDrawable(
                            R.drawable.zero));
                    break;
                case 1:
                    ssdshi.setImageDrawable(getResources().getDrawable(R.drawable.one));
                    break;
                case 2:
                    ssdshi.setImageDrawable(getResources().getDrawable(R.drawable.two));
                    break;
                case 3:
                    ssdshi.setImageDrawable(getResources().getDrawable(
                            R.drawable.three));
                    break;
                case 4:
                    ssdshi.setImageDrawable(getResources()
                            .getDrawable(R.drawable.four));
                    break;
                case 5:
                    ssdshi.setImageDrawable(getResources()
                            .getDrawable(R.drawable.five));
                    break;
                case 6:
                    ssdshi.setImageDrawable(getResources().getDrawable(R.drawable.six));
                    break;
                case 7:
                    ssdshi.setImageDrawable(getResources().getDrawable(R.drawable.seven));
                    break;
                case 8:
                    ssdshi.setImageDrawable(getResources()
                            .getDrawable(R.drawable.eight));
                    break;
                case 9:
                    ssdshi.setImageDrawable(getResources().getDrawable(R.drawable.nine));
                    break;
                default:
                    break;
            }

            switch (ones) {
                case 0:
                    ssdge.setImageDrawable(getResources().getDrawable(
                            R.drawable.zero));
                    break;
                case 1:
                    ssdge.setImageDrawable(getResources().getDrawable(R.drawable.one));
                    break;
                case 2:
                    ssdge.setImageDrawable(getResources().getDrawable(R.drawable.two));
                    break;
                case 3:
                    ssdge.setImageDrawable(getResources().getDrawable(
                            R.drawable.three));
                    break;
                case 4:
                    ssdge.setImageDrawable(getResources()
                            .getDrawable(R.drawable.four));
                    break;
                case 5:
                    ssdge.setImageDrawable(getResources()
                            .getDrawable(R.drawable.five));
                    break;
                case 6:
                    ssdge.setImageDrawable(getResources().getDrawable(R.drawable.six));
                    break;
                case 7:
                    ssdge.setImageDrawable(getResources().getDrawable(R.drawable.seven));
                    break;
                case 8:
                    ssdge.setImageDrawable(getResources()
                            .getDrawable(R.drawable.eight));
                    break;
                case 9:
                    ssdge.setImageDrawable(getResources().getDrawable(R.drawable.nine));
                    break;
                default:
                    break;
            }

            // A negative water value is taken as a malformed reply and only a toast is shown.
            if (h2o >= 0) {
                update_water_ui(h2o);
            } else {
                Toast.makeText(getActivity(), "水箱返回数据格式有误",
                        Toast.LENGTH_SHORT).show();
            }

            // Values outside 0–100 are reported by a toast instead of being drawn.
            if (0 <= filter_mesh_value && filter_mesh_value <= 100) {
                update_filter_mesh_ui(filter_mesh_value);
            } else {
                Toast.makeText(getActivity(), "过滤网返回数据格式有误",
                        Toast.LENGTH_SHORT).show();
            }
        } else {

            // The power-off layout hides the pager and the two lower rows, and shows the on_off
            // panel with the kaiji button.
            isopen = 0;
            viewPager.setVisibility(View.GONE);
            fourview.setVisibility(View.GONE);
            fiveview.setVisibility(View.GONE);
            on_off.setVisibility(View.VISIBLE);

            aircontrols_sterilize_view.setVisibility(View.GONE);
            aircontrols_oneview.setVisibility(View.VISIBLE);
            aircontrols_twoview.setVisibility(View.VISIBLE);

            Log.e(TAG, "显示关机");
        }

    }

    /**
     * Status fields filled by the case-"7" reply: viewsd from index 8, pm from 2, auto from 3,
     * level from 4, and filter_mesh_value from 11.
     */
    private int viewsd;

    private int pm;

    private int auto;

    private int level;

    private int filter_mesh_value;

    /**
     * Shared by the case-"4" and case-"8" replies: a reply whose digit matches none of the
     * expected values keeps whatever the previous one of those replies left here.
     */
    private int manual;
    /**
     * Parses one reply from the device. After removing CRLF and the first two characters, the rest
     * is split on '|' and the first field selects the handler, for example "xx4|0|3" becomes
     * ["4","0","3"] and redraws wind level 3 without the auto icon. Only the first character of
     * each value field is checked, except in the status reply, which parses whole integers.
     */
    public void receiverPipe(byte[] bs) {
        // Incoming data counts as activity, so the keepalive timer is stopped on entry and
        // restarted on every exit, including the early returns below.
        keepalive_timer.cancel();
        String data = new String(bs);
        data = data.replace("\r\n", "");
        if (data.length() < 2) {
            Log.e(TAG, "receiverPipe data too short: " + data);
            keepalive_timer.start();
            return;
        }
        // drop the two-character prefix, the fields are separated by '|'
        String string = data.substring(2, data.length());

        // The bar is in a character class because a bare "|" regex is an empty alternation that
        // would split between every character.
        String[] strs = string.split("[|]");
        Log.d(TAG, "receiverPipe cmd：" + strs[0]);
        // Every handler reads strs[1], so a reply with only a command field is dropped here.
        if (strs.length < 2) {
            Log.e(TAG, "receiverPipe missing fields: " + string);
            keepalive_timer.start();
            return;
        }
        switch (strs[0]) {

            case "1":
                if (strs[1].startsWith("1")) {

                    // On a power-on reply the fragment immediately asks for full status so that
                    // the panels it is about to show get current values.
                    bbs = "&A7|0".getBytes();
                    ((AirpurifierActivity) getActivity()).sendData(bbs);
                    isopen = 1;
                    getnum(Integer.toString(pm), viewone_spm);
                    viewPager.setVisibility(View.VISIBLE);
                    fourview.setVisibility(View.VISIBLE);
                    fiveview.setVisibility(View.VISIBLE);

                    aircontrols_sterilize_view.setVisibility(View.GONE);

                    aircontrols_oneview.setVisibility(View.VISIBLE);
                    aircontrols_twoview.setVisibility(View.VISIBLE);

                    on_off.setVisibility(View.GONE);
                } else {
                    isopen = 0;

                    aircontrols_sterilize_view.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    fourview.setVisibility(View.GONE);
                    fiveview.setVisibility(View.GONE);
                    on_off.setVisibility(View.VISIBLE);
                    // Returning to page 0 while hidden means the controls reopen on the first page
                    // at the next power-on.
                    viewPager.setCurrentItem(0);
                }

                break;

            case "2":
                Log.e(TAG, "童锁=" + strs[0]);
                if (strs[1].startsWith("1")) {
                    yasuo.setImageDrawable(getResources().getDrawable(R.drawable.lsuo));
                    islock = 1;
                } else {
                    yasuo.setImageDrawable(getResources().getDrawable(R.drawable.asuo));
                    islock = 0;
                }

                break;

            // Wind replies need a mode field and a level field, so three fields are required.
            case "4":
                if (strs.length < 3) {
                    Log.e(TAG, "receiverPipe missing fields: " + string);
                    break;
                }
                // A mode starting with "1" draws with the auto icon and the auto fan image; any
                // other mode draws the plain wind images.
                if (strs[1].startsWith("1")) {
                    // Only the first character counts, for example "3" or "35" both give 3; a
                    // first character outside 0–5 leaves manual at its previous value.
                    if(strs[2].startsWith("0")) {
                        manual = 0;
                    }
                    if (strs[2].startsWith("1")) {
                        manual = 1;
                    }
                    if (strs[2].startsWith("2")) {
                        manual = 2;
                    }
                    if (strs[2].startsWith("3")) {
                        manual = 3;
                    }
                    if (strs[2].startsWith("4")) {
                        manual = 4;
                    }
                    if (strs[2].startsWith("5")) {
                        manual = 5;
                    }
                    update_auto_wind_ui(manual);
                } else {
                    if(strs[2].startsWith("0")) {
                        manual = 0;
                    }
                    if (strs[2].startsWith("1")) {
                        manual = 1;
                    }
                    if (strs[2].startsWith("2")) {
                        manual = 2;
                    }
                    if (strs[2].startsWith("3")) {
                        manual = 3;
                    }
                    if (strs[2].startsWith("4")) {
                        manual = 4;
                    }
                    if (strs[2].startsWith("5")) {
                        manual = 5;
                    }
                    update_wind_ui(manual);
                }

                break;

            case "7":
                // Fields up to index 12 are read, so at least 13 are required.
                if (strs.length < 13) {
                    Log.e(TAG, "receiverPipe missing fields: " + string);
                    break;
                }
                try {
                    pm = Integer.parseInt(strs[2]);
                    auto = Integer.parseInt(strs[3]);
                    level = Integer.parseInt(strs[4]);
                    child_lock = Integer.parseInt(strs[5]);
                    isopen = Integer.parseInt(strs[6]);
                    h2o = Integer.parseInt(strs[10]);
                    viewsd = Integer.parseInt(strs[8]);
                    filter_mesh_value = Integer.parseInt(strs[11]);
                    deng = Integer.parseInt(strs[12]);
                    // Only a reply with exactly 15 fields updates sterilize; with 13, 14 or more
                    // than 15 it keeps its previous value, initially 0.
                    if(strs.length == 15) {
                        sterilize = Integer.parseInt(strs[14]);
                        Log.e(TAG, "杀菌指令："+sterilize);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "receiverPipe invalid number: " + string);
                    break;
                }

                Log.e(TAG, "POWER = " + isopen + " 水位 = " + h2o + " 湿度 = " + viewsd
                        + " 风速 = " + level);
                update_all_ui();

                break;

            // Maps the reported digit back to the tag used by changeClickTime: "1"–"4" become 0–3
            // and "0" becomes 4.
            case "8":
                if (strs[1].startsWith("1")) {
                    manual = 0;
                }
                if (strs[1].startsWith("2")) {
                    manual = 1;
                }
                if (strs[1].startsWith("3")) {
                    manual = 2;
                }
                if (strs[1].startsWith("4")) {
                    manual = 3;
                }
                if (strs[1].startsWith("0")) {
                    manual = 4;
                }
                update_time_ui(manual);
                break;

            case "9":
                if (strs[1].startsWith("1")) {
                    airdeng.setImageDrawable(getResources().getDrawable(
                            R.drawable.lighton));
                    opendengs = 1;
                } else {
                    airdeng.setImageDrawable(getResources().getDrawable(
                            R.drawable.lightoff));
                    opendengs = 0;
                }

                break;
            case "E":
                // The text after the first bar is shown as is.
                Toast.makeText(getActivity(), strs[1], Toast.LENGTH_LONG).show();
                break;
        }
        // Restarted after every reply, including commands that match no case, so any traffic from
        // the device postpones the next "ka".
        keepalive_timer.start();
    }

    /**
     * Same rings and level images as update_wind_ui, but the auto icon is shown and the fan page
     * always uses the same auto image whatever the level.
     */
    private void update_auto_wind_ui(int wind_level) {

        showAuto.setVisibility(View.VISIBLE);

        switch (wind_level) {
            case 0:

                huan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));
                huanfan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));
                huanfilter.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));
                huantime.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));
                huanwater.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));

                fenglis.setImageDrawable(getResources().getDrawable(
                        R.drawable.level_1));
                fan.setImageDrawable(getResources().getDrawable(R.drawable.auto_fun0));
                break;
            case 1:
                huan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));
                huanfan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));
                huanfilter.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));
                huantime.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));
                huanwater.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light1));


                fenglis.setImageDrawable(getResources().getDrawable(
                        R.drawable.level_1));
                fan.setImageDrawable(getResources().getDrawable(R.drawable.auto_fun0));
                break;

            case 2:

                huan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light2));
                huanfan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light2));
                huanfilter.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light2));
                huantime.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light2));
                huanwater.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light2));

                fenglis.setImageDrawable(getResources().getDrawable(
                        R.drawable.level_2));
                fan.setImageDrawable(getResources().getDrawable(R.drawable.auto_fun0));
                break;

            case 3:
                huan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light3));
                huanfan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light3));
                huanfilter.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light3));
                huantime.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light3));
                huanwater.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light3));

                fenglis.setImageDrawable(getResources().getDrawable(
                        R.drawable.level_3));
                fan.setImageDrawable(getResources().getDrawable(R.drawable.auto_fun0));
                break;

            case 4:
                huan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light4));
                huanfan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light4));
                huanfilter.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light4));
                huantime.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light4));
                huanwater.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light4));

                fenglis.setImageDrawable(getResources().getDrawable(
                        R.drawable.level_4));
                fan.setImageDrawable(getResources().getDrawable(R.drawable.auto_fun0));
                break;

            case 5:
                huan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light5));
                huanfan.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light5));
                huanfilter.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light5));
                huantime.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light5));
                huanwater.setImageDrawable(getResources().getDrawable(
                        R.drawable.air_light5));

                fenglis.setImageDrawable(getResources().getDrawable(
                        R.drawable.level_5));
                fan.setImageDrawable(getResources().getDrawable(R.drawable.auto_fun0));
                break;

            default:
                break;

        }
    }

    /**
     * Serves the five fixed page views from listview; pages are reused, never recreated.
     */
    class MyAdapter extends PagerAdapter {
        // 获得size
        @Override
        public int getCount() {
            // With five items the position is always 0–4, so the modulo used below leaves it
            // unchanged.
            return listview.size();
        }

        @Override
        // 判断是否由对象生成界面
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is enough to match a page
            // to its key.
            return (view == object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        // 是从ViewGroup中移出当前View
        @Override
        public void destroyItem(View view, int position, Object arg2) {
            ((ViewPager) view).removeView(listview.get(position
                    % listview.size()));
        }

        // 返回一个对象，这个对象表明了PagerAdapter适配器选择哪个对象放在当前的ViewPager中
        @Override
        public Object instantiateItem(View view, int position) {
            // Any exception while attaching, for example a page that still has a parent, is
            // ignored and the page is still returned as its key.
            try {
                ((ViewPager) view).addView(listview.get(position
                        % listview.size()), 0);

            } catch (Exception e) {
            }
            return listview.get(position % listview.size());
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so a recreated pager starts on page 0, which onResume also
            // sets.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }
    }

    // pads the value with leading zeros to at least three digits
    private void getnum(String string, TextView textview) {

        // Examples: "7" becomes "007", "42" becomes "042", and "123" or longer is shown unchanged.
        if (string != null && textview != null) {

            int k=string.length();
            if (string != null) {
                if (k > 2) {
                    textview.setText(string);
                } else if (k < 2) {
                    textview.setText("00" + string);
                } else {
                    textview.setText("0" + string);
                }
            }
        }
    }

    /**
     * Only stores the name; setDeviceName reads it once during onCreateView, so it must be called
     * before the view is created to take effect.
     */
    public void updataUI(String string){
        device_name = string;
    }

    /**
     * Created in getWeatherData, then started and stopped by onResume and onStop.
     */
    private LocationClient mloctionclient;// 实现百度定位
    private final MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Static, so all instances of this fragment share it and it outlives recreation. It holds the
     * default city until a location arrives, and both the poll and the location listener read it.
     */
    private static String bdcitydata = "上海";

    /**
     * Receives fixes from the location client and, on a usable network fix, stores the city and
     * starts a weather fetch.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location, a server error, or one without an address is ignored, and the
            // previous city is kept.
            if (location == null || location.getLocType() == BDLocation.TypeServerError
                    || location.getAddrStr() == null) {

            } else {

                String citydata = null;
                Log.e(TAG, "onReceiveLocation" + ":city:" + location.getCity());
                Log.e(TAG,
                        "onReceiveLocation" + ":getCityCode:"
                                + location.getCityCode());
                Log.e(TAG,
                        "onReceiveLocation" + ":getCountry:"
                                + location.getCountry());
                Log.e(TAG, "onReceiveLocation" + ":getCountryCode:"
                        + location.getCountryCode());

                // Only a network-type fix supplies a city; other fix types are logged and the
                // stored city is kept.
                if (location.getLocType() == BDLocation.TypeNetWorkLocation)
                // 网络上定位成功
                {
                    citydata = location.getCity();
                }

                // The last character of the returned name is dropped, so a three-character name
                // keeps its first two characters.
                if (citydata != null) {// 定位出来的城市含多了一个“市”
                    bdcitydata = citydata.substring(0, citydata.length() - 1);
                }
                Log.e(TAG, "onReceiveLocation：城市:" + bdcitydata);
                // Fetches at once for the new city instead of waiting for the next 60 s poll.
                if (citydata != null) {
                    getXml(bdcitydata);
                }

            }

        }
    }

    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // Address data is requested because the listener ignores any fix whose address string is
        // null.
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setOpenGps(true);
        option.disableCache(true);
        option.setCoorType("bd0911");
        mloctionclient.setLocOption(option);
    }

    /**
     * Fetches weather on a new thread and hands the results to handxml. Overlapping fetches can
     * run at once, because each poll and each location fix starts its own thread.
     */
    private void getXml(final String citydata) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                if (citydata != null) {
                    // Each fetch keeps its own reply, so another fetch's thread cannot clear it.
                    String xmlstring = null;
                    try {
                        URL url = new URL(
                                "http://wthrcdn.etouch.cn/WeatherApi?city="
                                        + URLEncoder.encode(citydata, "utf-8"));
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        // Only the connect timeout is set; reading the reply uses the default read
                        // timeout.
                        conn.setConnectTimeout(3000);
                        conn.setRequestMethod("GET");
                        // A non-200 status leaves xmlstring null, which is logged below without
                        // posting any message.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputstream = conn.getInputStream();
                            BufferedReader buffrea = new BufferedReader(
                                    new InputStreamReader(inputstream));
                            // Only the first line is read, so the three tags must all be on it to
                            // be found.
                            String buil = buffrea.readLine();
                            buffrea.close();
                            // A reply for a city that is no longer the located one is dropped, so a
                            // slower fetch for the old city cannot overwrite the new city's weather.
                            if (buil != null && citydata.equals(bdcitydata)) {
                                xmlstring = buil;
                            }
                        }
                        conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception, including a failed connection or a timeout, posts message
                        // 2, which only logs.
                        Message message = handxml.obtainMessage(2);
                        message.sendToTarget();
                    }

                    if (xmlstring != null) {
                        // Opening tags are seven, seven and six characters long, which gives the
                        // offsets below. For example "<wendu>25</wendu>" starting at index 40
                        // gives substring(47, 49), which is "25".
                        int startone = xmlstring.indexOf("<wendu>");// 找到指定字符串初始位置
                        int endone = xmlstring.indexOf("</wendu>");
                        int starttwo = xmlstring.indexOf("<shidu>");// 找到指定字符串初始位置
                        int endtwo = xmlstring.indexOf("</shidu>");
                        int startthree = xmlstring.indexOf("<pm25>");// 找到指定字符串初始位置
                        int endthree = xmlstring.indexOf("</pm25>");
                        // indexOf returns -1 for a missing tag, so these checks alone do not
                        // guarantee that every tag exists. The checks below read a field only when
                        // its opening tag is found and its closing tag after it.
                        if (xmlstring.length() >= (startone + 7)
                                && xmlstring.length() >= (starttwo + 7)
                                && xmlstring.length() >= (startthree + 6)
                                && xmlstring.length() >= endone
                                && xmlstring.length() >= endtwo
                                && xmlstring.length() >= endthree) {
                            // A tag at index 0, or a missing one (-1), is not read, so the
                            // previous value stays.
                            if (startone > 0 && (endone > startone)) {
                                xmlwd = xmlstring.substring(
                                        startone + 7, endone);//获得一个字符串，包含温度，去掉温度中的wendu字符串
                            }
                            if (starttwo > 0 && (endtwo > starttwo)) {
                                xmlsd = xmlstring.substring(starttwo + 7, endtwo);
                            }
                            if (startthree > 0 && (endthree > startthree)) {
                                xmlpm = xmlstring.substring(startthree + 6,
                                        endthree);// 获得一个字符串，包含PM值，去掉PM中的标签
                            }
                            // Posted even when none of the tags was found; handxml then shows the
                            // values already stored.
                            Message message = handxml.obtainMessage(1);
                            message.sendToTarget();
                        } else {
                            Log.e(TAG, "获取天气数据错误:" + xmlstring);
                        }
                    } else {
                        Log.e(TAG, "天气数据是 null");
                    }
                } else {
                    Log.e(TAG, "getXml City is null");
                }
            }
        }).start();
    }

    /**
     * Keeps the indicator dots in step with the page the user swipes or jumps to.
     */
    class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int i, float arg0, int arg1) {
        }

        @Override
        public void onPageSelected(int position) {

            // The modulo keeps the index inside listview; with five pages and a count of five it
            // leaves the position unchanged.
            final int i = position % listview.size();
            // The current page's dot is highlighted and every other dot is dimmed, so exactly one
            // dot is lit after each page change.
            for (int j = 0; j < imageViews.length; j++) {

                imageViews[i].setBackgroundResource(R.drawable.ldian);
                if (i != j) {
                    imageViews[j].setBackgroundResource(R.drawable.adain);

                }
            }
            System.out.println("当前是第" + i + "页");

        }
    }

}
