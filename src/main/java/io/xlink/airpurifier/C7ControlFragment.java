/*
 * Drives one control screen for a networked air purifier. Taps are turned into short text commands
 * of the form "&A<n>|<value>" and passed to the hosting AirpurifierActivity through sendData.
 * Replies come back through receiverPipe, which updates the cached b8Pipe* fields and the click
 * counters, then redraws icons. Taps only send commands or navigate; the icons change only when a
 * reply arrives, so the cached fields are the state both directions share. A handler polls for a
 * full status reply once on resume and then every minute until stop or view destruction.
 * receiverPipe and every update method dereference view fields, so onCreateView must have run
 * before any reply is delivered.
 */
package io.xlink.airpurifier;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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

import io.xlink.wifi.ui.activity.DeviceListActivity;
import io.xlink.wifi.ui.fragment.BaseFragment;

/**
 * Registers itself as the click listener for every tappable view, so onClick dispatches by
 * comparing the clicked view against the stored fields.
 */
public class C7ControlFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = "C7ControlFragment";
    private View view;
    /**
     * Holds the bytes of the most recently built command. Each send replaces it with a fresh array
     * from getBytes, so the initial ten-byte array only serves until the first command is built.
     */
    private byte[] bbs = new byte[10];
    /**
     * Power flag from the device, where 1 means on; update_all_ui treats any other value as off
     * and rewrites the field to 0.
     */
    private int b8PipeONorOff;
    /**
     * Child-lock flag mirrored from replies. The lock button sends the opposite of this value, so
     * a tap before any reply sends the lock-on command because the field starts at 0.
     */
    private int b8PipeLock;

    /**
     * Host activity captured in onCreateView; it supplies the asset manager for the filter font
     * and the context for the filter toast.
     */
    private Context b8cfContext;
    private ImageButton b8powerOff;
    private ImageButton b8powerON;
    private ImageButton b8BackList;
    private ImageView b8_lock;
    private ImageView b8PmBai, b8PmShi, b8PmGe;

    private ImageView b8_styel, b8_styewait, b8_styePen,
            b8_styeSleep, b8_styeSmart;
    private ImageView b8_time, b8_led, lightFeedback;
    private ImageView c7_wind;

    /**
     * Position in the three-step mode cycle used by onClick, where -1 means the next tap sends
     * index 0. update_all_ui resyncs it from the device mode so that the next tap moves on from
     * the current mode.
     */
    private int styelClickNum = -1;
    /**
     * Position in the four-step wind cycle, where -1 means the next tap sends index 0;
     * update_all_ui resyncs it from the reported wind level.
     */
    private int windClickNum = -1;
    /**
     * Timer index 0..4 used in both directions: onClick advances it before sending, and a timer
     * reply sets it before update_time_ui highlights the matching slot.
     */
    private int timeClickNum = -1;
    private View powerBelow;

    /**
     * Sections switched as a group by power state: the title stays visible, the two and three
     * sections show only when on, and the wait section shows only when off.
     */
    private RelativeLayout b8xmlTitle, b8xmlTwo, b8wait;
    private LinearLayout b8xmlThree;

    /**
     * Last toast shown by b8ContorfrgToast; a new one is created on each call.
     */
    private Toast b8ctrfrgTs;


    private ImageView windStaticFeedback, windLowFeedback, windCentreFeedback,
            windHighFeedback;
    private ImageView timeOneFeedback, timeTwoFeedback, timeFourFeedback,
            timeEightFeedback;
    private TextView c7_filter_value;

    /**
     * Wind level parsed from field 2 of a mode reply; an unrecognised value keeps the previous
     * level.
     */
    private int windPipeNum;
    private LinearLayout c7_filter_normal;
    private ImageView c7_filter_change;
    /**
     * PM reading from field 2 of a status reply, split into three digit images by updatePm.
     */
    private int b8PipePm;

    /**
     * Mode code from the device. update_all_ui treats 0 as manual, 1 as smart, 2 as sleep, 3 as
     * pen and 4 as wait; update_time_ui skips its redraw while the code is 2.
     */
    private int b8PipeAuto;//模式
    /**
     * Wind level 0..5 from a status reply. update_all_ui reads it both to pick the wind icons and
     * to resync windClickNum.
     */
    private int b8PipeWind;//档位
    /**
     * Light flag. When it is not 1, update_all_ui greys out the mode, timer and wind icons instead
     * of drawing them from state.
     */
    private int b8PipeLedlight;//灯
    /**
     * Filter percentage from field 11 of a status reply; only values from 0 to 100 reach
     * update_filter_mesh_ui.
     */
    private int b8PipeFilter;//滤网

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment.
     */
    Handler b8handler = new Handler();
    /**
     * Status poll. It sends command 7 with value 0, whose reply is handled by the "7" branch of
     * receiverPipe. It reposts itself every minute whether or not the host is online, so the loop
     * only ends through removeCallbacks.
     */
    Runnable b8Check = new Runnable() {
        @Override
        public void run() {
            if (((AirpurifierActivity) getActivity()).isOnline) {
                bbs = "&A7|0".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
            }
            b8handler.postDelayed(b8Check, 60 * 1000); // 1分钟行一次
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        view = inflater.inflate(R.layout.c7control, container, false);
        b8cfContext = getActivity();

        // initView must run before initClick, because initClick dereferences the views that
        // initView looks up.
        initView();
        initClick();
        return view;
    }

    /**
     * Binds every view field from the inflated layout. An id that is absent from the layout leaves
     * its field null, and the failure shows up later, the first time that field is used.
     */
    private void initView() {
        c7_filter_normal = (LinearLayout) view.findViewById(R.id.c7_filter_normal);
        powerBelow = view.findViewById(R.id.c7_power_below_view);
        // 初始化布局文件
        b8xmlThree = (LinearLayout) view.findViewById(R.id.b8_three);
        b8xmlTitle = (RelativeLayout) view.findViewById(R.id.titel);
        b8xmlTwo = (RelativeLayout) view.findViewById(R.id.c7_two);
        b8wait = (RelativeLayout) view.findViewById(R.id.c7_wait);

        b8powerOff = (ImageButton) view.findViewById(R.id.c7_power);
        b8powerON = (ImageButton) view.findViewById(R.id.c7_open);
        b8_lock = (ImageView) view.findViewById(R.id.c7_lock);
        c7_filter_value = (TextView) view.findViewById(R.id.c7_filter_value);
        // Loads the font file from the app assets each time the view is created.
        c7_filter_value.setTypeface(Typeface.createFromAsset(
                b8cfContext.getAssets(), "fonts/helveticaneue-thincond.otf"));
        c7_filter_change = (ImageView) view.findViewById(R.id.c7_filter_change);

        b8BackList = (ImageButton) view.findViewById(R.id.c7_backlist);
        b8_styel = (ImageView) view.findViewById(R.id.c7_mode_button);// 模式
        b8_styewait = (ImageView) view.findViewById(R.id.c7_standby);
        b8_styePen = (ImageView) view.findViewById(R.id.c7_pen);
        b8_styeSleep = (ImageView) view.findViewById(R.id.c7_sleep);
        b8_styeSmart = (ImageView) view.findViewById(R.id.c7_smart);

        c7_wind = (ImageView) view.findViewById(R.id.c7_wind);
        windStaticFeedback = (ImageView) view.findViewById(R.id.c7_static);
        windLowFeedback = (ImageView) view.findViewById(R.id.c7_low);
        windCentreFeedback = (ImageView) view.findViewById(R.id.c7_centre);
        windHighFeedback = (ImageView) view.findViewById(R.id.c7_high);

        b8_time = (ImageView) view.findViewById(R.id.c7_time_button);
        timeOneFeedback = (ImageView) view.findViewById(R.id.c7_time_one);
        timeTwoFeedback = (ImageView) view.findViewById(R.id.c7_time_two);
        timeFourFeedback = (ImageView) view.findViewById(R.id.c7_time_four);
        timeEightFeedback = (ImageView) view.findViewById(R.id.c7_time_eight);

        b8_led = (ImageView) view.findViewById(R.id.c7_light_button);
        lightFeedback = (ImageView) view.findViewById(R.id.c7_light_led);

        b8PmBai = (ImageView) view.findViewById(R.id.c7_bai);
        b8PmShi = (ImageView) view.findViewById(R.id.c7_shi);
        b8PmGe = (ImageView) view.findViewById(R.id.c7_ge);
    }


    /**
     * Only these nine views react to taps; the feedback images and PM digits are display-only.
     */
    private void initClick() {
        b8powerOff.setOnClickListener(this);
        b8powerON.setOnClickListener(this);
        b8_lock.setOnClickListener(this);
        b8_styel.setOnClickListener(this);
        c7_wind.setOnClickListener(this);
        b8_time.setOnClickListener(this);
        b8_led.setOnClickListener(this);
        b8BackList.setOnClickListener(this);
        c7_filter_value.setOnClickListener(this);
    }


    /**
     * Each branch only sends a command, opens a dialog or navigates. Icons change later, when the
     * device's reply reaches receiverPipe.
     */
    @Override
    public void onClick(View v) {
        if (v == b8powerOff) {// 关
            bbs = "&A1|0".getBytes();
            ((AirpurifierActivity) getActivity()).sendData(bbs);

        } else if (v == b8powerON) {// 开
            bbs = "&A1|1".getBytes();
            ((AirpurifierActivity) getActivity()).sendData(bbs);

        } else if (v == b8BackList) {
            // Opens the device list, then finishes the host through its static reference, so the
            // back button does not return to this screen.
            startActivity(new Intent(getActivity(), DeviceListActivity.class));
            AirpurifierActivity.airpurifierAct.finish();

        } else if (v == b8_lock) {// 锁
            // Toggles against the last reported lock state, not against the icon shown.
            if (b8PipeLock == 1) {
                bbs = "&A2|0".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
            } else {
                bbs = "&A2|1".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
            }
        } else if (v == b8_styel) {
            // Cycles 0, 1, 2, 0. Starting from -1 the first tap gives 0. After update_all_ui set
            // it to 3 for wait mode, the next tap gives 4, which wraps to 0 and sends smart.
            styelClickNum++;
            if (styelClickNum > 2) {
                styelClickNum = 0;
            }
            Log.e(TAG, "clickNum=" + styelClickNum);
            styelChange(styelClickNum);
        } else if (v == c7_wind) {
            // Resetting the mode counter makes the next mode tap start again from index 0 after a
            // manual wind change.
            styelClickNum = -1;
            // Cycles 0..3. For example, after update_all_ui set it to 1 for wind level 2, a tap
            // gives 2 and windChange sends level 3.
            windClickNum++;
            if (windClickNum > 3) {
                windClickNum = 0;
            }
            Log.e(TAG, "windClickNum=" + windClickNum);
            windChange(windClickNum);

        } else if (v == b8_time) {
            // Cycles 0..4, where 4 is the cancel step. From -1, successive taps send timer values
            // 1, 2, 3, 4, 0 and then 1 again.
            timeClickNum++;
            if (timeClickNum > 4) {
                timeClickNum = 0;
            }
            timeChange(timeClickNum);

        } else if (v == b8_led) {
            // Same toggle pattern as the lock: the command sent is the opposite of the last
            // reported light flag.
            if (b8PipeLedlight == 1) {
                bbs = "&A9|0".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
            } else {
                bbs = "&A9|1".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
            }
        } else if (v == c7_filter_value) {
            ((AirpurifierActivity) getActivity()).ResetFilterDialog();
        }


    }

    /**
     * 定时
     *
     * @param timeIndex
     */
    private void timeChange(int timeIndex) {
        // Maps the cycle index to the timer value. Index n sends n+1 for 0..3, and index 4 sends
        // 0. An index outside 0..4 sends nothing, and the log then shows the previous command.
        switch (timeIndex) {
            case 0:
                bbs = "&A8|1".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                break;
            case 1:
                bbs = "&A8|2".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                break;
            case 2:
                bbs = "&A8|3".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                break;
            case 3:
                bbs = "&A8|4".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                break;
            case 4:
                bbs = "&A8|0".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                break;
        }
        Log.e(TAG, "timeChange:" + timeIndex + ";cmd:" + new String(bbs));
    }

    /**
     * 风速
     *
     * @param windIndex
     */
    private void windChange(int windIndex) {
        // Sends command 4 with 0 in the mode field and index+1 as the wind level, so index 3 sends
        // level 4. Levels 0 and 5, which the device can report, are not sent from here.
        switch (windIndex) {
            case 0:
                bbs = "&A4|0|1".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                break;
            case 1:
                bbs = "&A4|0|2".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                break;
            case 2:
                bbs = "&A4|0|3".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                break;
            case 3:
                bbs = "&A4|0|4".getBytes();
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                break;
        }
        Log.e(TAG, "timeChange:" + windIndex + ";cmd:" + new String(bbs));
    }

    /**
     * Sends command 4 with the mode in the middle field and 0 for wind: index 0 gives mode 1, 1
     * gives 2, and 2 gives 3. Mode 4, which the device can report, is not in this cycle.
     */
    private void styelChange(int clickNum) {
        switch (clickNum) {
            case 0:
                bbs = "&A4|1|0".getBytes();// 智能
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                break;
            case 1:
                bbs = "&A4|2|0".getBytes();// 睡眠
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                break;
            case 2:
                bbs = "&A4|3|0".getBytes();// 笔记
                ((AirpurifierActivity) getActivity()).sendData(bbs);
                break;
        }

    }

    /**
     * Entry point for device replies, called from outside this class with the raw bytes, which are
     * decoded with the platform default charset. The first two and last two characters are dropped
     * and the rest is split on pipes, so a frame like XX2|1YY yields [2, 1] and selects the lock
     * branch. A frame shorter than four characters makes substring throw. Each branch assumes
     * enough fields for the positions it reads, and a missing position throws.
     */
    public void receiverPipe(byte[] data) {
        String str = new String(data);
        // The character class [|] matches a literal pipe. A bare | would be regex alternation and
        // would split between every character.
        String strs[] = str.substring(2, str.length() - 2).split("[|]");
        Log.d(TAG, "receiverPipe cmd：" + strs[0]);
        switch (strs[0]) {
            case "1":
                // Only the first character of the value is tested, so both 1 and 10 count as on.
                if (strs[1].startsWith("1")) {// 开
                    b8PipeONorOff = 1;
                    // On power-on this asks for a full status at once. Until that reply arrives,
                    // update_all_ui redraws from whatever the cached fields already hold.
                    bbs = "&A7|0".getBytes();
                    ((AirpurifierActivity) getActivity()).sendData(bbs);
                    b8xmlTitle.setVisibility(View.VISIBLE);
                    b8powerOff.setVisibility(View.VISIBLE);
                    powerBelow.setVisibility(View.VISIBLE);
                    b8xmlTwo.setVisibility(View.VISIBLE);
                    b8xmlThree.setVisibility(View.VISIBLE);
                    b8wait.setVisibility(View.GONE);
                    // PIPE help to refurbish
                    update_all_ui();
                } else {// 关
                    // Power-off hides every control section and shows the wait section; no status
                    // request is sent.
                    b8PipeONorOff = 0;
                    b8xmlTitle.setVisibility(View.VISIBLE);
                    b8powerOff.setVisibility(View.GONE);
                    powerBelow.setVisibility(View.GONE);
                    b8xmlTwo.setVisibility(View.GONE);
                    b8xmlThree.setVisibility(View.GONE);
                    b8wait.setVisibility(View.VISIBLE);
                }
                break;

            case "2"://童锁
                Log.e(TAG, "童锁=" + strs[1]);
                if (strs[1].startsWith("1")) {// 锁
                    // Sets the icon directly, so the lock image follows the device even when the
                    // light flag is 0 and update_all_ui would leave the lock alone.
                    b8_lock.setImageDrawable(getResources().getDrawable(
                            R.drawable.lock_on));
                    b8PipeLock = 1;
                } else {// 关锁
                    b8_lock.setImageDrawable(getResources().getDrawable(
                            R.drawable.lock_off));
                    b8PipeLock = 0;
                }
                break;

            case "4"://风速
                Log.e(TAG, "cmd=风速" + strs[1]);
                // Parsed before the string tests below, so a non-numeric mode field throws
                // NumberFormatException out of this method before any icon changes.
                b8PipeAuto = Integer.parseInt(strs[1]);
                // Smart mode reads the wind level from field 2 by its first character; any other
                // value keeps the previous level and is logged. Only the smart icon gets its
                // l-variant. Wind is drawn by update_auto_wind_ui, where level 0 highlights
                // nothing.
                if (strs[1].startsWith("1")) {// 智能
                    if (strs[2].startsWith("1")) {
                        windPipeNum = 1;
                    } else if (strs[2].startsWith("2")) {
                        windPipeNum = 2;
                    } else if (strs[2].startsWith("3")) {
                        windPipeNum = 3;
                    } else if (strs[2].startsWith("4")) {
                        windPipeNum = 4;
                    } else if (strs[2].startsWith("5")) {
                        windPipeNum = 5;
                    } else if (strs[2].startsWith("0")) {
                        windPipeNum = 0;
                    } else {
                        Log.e(TAG, "cuowu");
                    }
                    b8_styeSmart.setImageDrawable(getResources().getDrawable(
                            R.drawable.lsmart));
                    b8_styeSleep.setImageDrawable(getResources().getDrawable(
                            R.drawable.asleep));
                    b8_styePen.setImageDrawable(getResources().getDrawable(
                            R.drawable.apen));
                    b8_styewait.setImageDrawable(getResources().getDrawable(
                            R.drawable.await));
                    update_auto_wind_ui(windPipeNum);
                    // 跟新定时
                    update_time_ui(timeClickNum);
                } else if (strs[1].startsWith("2")) {// 睡眠模式
                    // Sleep redraws the wind, timer and mode icons in one call. update_time_ui is
                    // not called here, and it would do nothing anyway because b8PipeAuto is now 2.
                    sleepCloseOther();// 睡眠模式
                } else if (strs[1].startsWith("3")) {// 笔记模式
                    // Pen mode clears the wind and timer icons, then redraws the timer from
                    // timeClickNum, so the last known timer stays visible.
                    penCloseOther();
                    // PIPE help to refurbish
                    update_time_ui(timeClickNum);// 跟新定时Ui
                } else if (strs[1].startsWith("4")) {// 等候模式
                    // Besides clearing the other icons, waitCloseOther also sets the light icon to
                    // its l-variant.
                    waitCloseOther();
                } else {
                    // Any other mode, 0 included, is drawn as manual. Wind parsing is the same as
                    // for smart, but all four mode icons stay on their a-variant, and
                    // update_wind_ui highlights the first wind slot for level 0.
                    if (strs[2].startsWith("1")) {
                        windPipeNum = 1;
                    } else if (strs[2].startsWith("2")) {
                        windPipeNum = 2;
                    } else if (strs[2].startsWith("3")) {
                        windPipeNum = 3;
                    } else if (strs[2].startsWith("4")) {
                        windPipeNum = 4;
                    } else if (strs[2].startsWith("5")) {
                        windPipeNum = 5;
                    } else if (strs[2].startsWith("0")) {
                        windPipeNum = 0;
                    } else {
                        Log.e(TAG, "cuowu000");
                    }

                    b8_styeSmart.setImageDrawable(getResources().getDrawable(
                            R.drawable.asmart));
                    b8_styeSleep.setImageDrawable(getResources().getDrawable(
                            R.drawable.asleep));
                    b8_styePen.setImageDrawable(getResources().getDrawable(
                            R.drawable.apen));
                    b8_styewait.setImageDrawable(getResources().getDrawable(
                            R.drawable.await));
                    update_wind_ui(windPipeNum);
                    update_time_ui(timeClickNum);
                }
                break;

            case "8"://定时
                Log.e(TAG, "cmd=定时" + strs[1]);
                // Reply values 1..4 map to indices 0..3, and 0 maps to 4, the reverse of
                // timeChange, so the next tap continues from the device's timer. At most one of
                // these ifs matches because each tests a different first character; an unmatched
                // value keeps the previous index.
                if (strs[1].startsWith("1")) {// 1小时
                    timeClickNum = 0;
                }
                if (strs[1].startsWith("2")) {// 2小时
                    timeClickNum = 1;
                }
                if (strs[1].startsWith("3")) {// 4小时
                    timeClickNum = 2;
                }
                if (strs[1].startsWith("4")) {// 8小时
                    timeClickNum = 3;
                }
                if (strs[1].startsWith("0")) {// 取消
                    timeClickNum = 4;
                }
                update_time_ui(timeClickNum);

                break;

            case "9":
                // Both paths end in update_all_ui, so a light change either redraws or greys out
                // the whole control area.
                if (strs[1].startsWith("1")) {// 灯
                    b8PipeLedlight = 1;
                    update_all_ui();
                } else {// 无灯
                    b8PipeLedlight = 0;
                    update_all_ui();
                }
                break;

            case "7":
                // Full status reads fields 2 to 6, 11 and 12, so the frame needs at least 13
                // fields; fields 0, 1 and 7 to 10 are ignored. A non-numeric field throws before
                // the later fields and update_all_ui, and the fields parsed before it keep their
                // new values.
                b8PipePm = Integer.parseInt(strs[2]);
                b8PipeAuto = Integer.parseInt(strs[3]);
                b8PipeWind = Integer.parseInt(strs[4]);
                b8PipeLock = Integer.parseInt(strs[5]);
                b8PipeONorOff = Integer.parseInt(strs[6]);
                b8PipeFilter = Integer.parseInt(strs[11]);
                b8PipeLedlight = Integer.parseInt(strs[12]);

                Log.e(TAG, "POWER = " + b8PipeONorOff + " 滤网 = " + b8PipeFilter
                        + " 灯 = " + b8PipeLedlight + " 风速 = " + b8PipeWind);
                update_all_ui();
                break;

            default:
                break;
        }

    }

    /**
     * Manual-mode wind display. For levels 1..4, slot n gets its l-variant and the rest their
     * h-variant. Level 0 lights the same first slot as level 1. Level 5 highlights nothing, and
     * any value outside 0..5 leaves the icons unchanged.
     */
    private void update_wind_ui(int windPipeNum) {// 风速
        switch (windPipeNum) {
            case 0:
                windStaticFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_onel));// 静音
                windLowFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_twoh));
                windCentreFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_threeh));
                windHighFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_fourh));
                break;
            // Same images as level 0.
            case 1:

                windStaticFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_onel));// 静音
                windLowFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_twoh));
                windCentreFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_threeh));
                windHighFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_fourh));
                break;
            case 2:
                windStaticFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_oneh));// 静音
                windLowFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_twol));
                windCentreFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_threeh));
                windHighFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_fourh));
                break;
            case 3:
                windStaticFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_oneh));// 静音
                windLowFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_twoh));
                windCentreFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_threel));
                windHighFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_fourh));
                break;
            case 4:
                windStaticFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_oneh));// 静音
                windLowFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_twoh));
                windCentreFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_threeh));
                windHighFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_fourl));
                break;
            case 5:
                windStaticFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_oneh));// 静音
                windLowFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_twoh));
                windCentreFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_threeh));
                windHighFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_fourh));
                break;
        }

    }

    /**
     * Highlights one timer slot with its l-variant: index 0 the one slot, 1 the two slot, 2 the
     * four slot and 3 the eight slot; index 4 sets all to the a-variant. Skipped entirely while
     * b8PipeAuto is 2, so the sleep view keeps the cleared icons set by sleepCloseOther.
     */
    private void update_time_ui(int timeIndex) {// 定时
        if (b8PipeAuto != 2) {// 定时
            switch (timeIndex) {
                case 0:
                    timeEightFeedback.setImageDrawable(getResources()
                            .getDrawable(R.drawable.aeight));
                    timeFourFeedback.setImageDrawable(getResources()
                            .getDrawable(R.drawable.afour));
                    timeTwoFeedback.setImageDrawable(getResources().getDrawable(
                            R.drawable.atwo));
                    timeOneFeedback.setImageDrawable(getResources().getDrawable(
                            R.drawable.lone));
                    break;
                case 1:
                    timeEightFeedback.setImageDrawable(getResources()
                            .getDrawable(R.drawable.aeight));
                    timeFourFeedback.setImageDrawable(getResources()
                            .getDrawable(R.drawable.afour));
                    timeTwoFeedback.setImageDrawable(getResources().getDrawable(
                            R.drawable.ltwo));
                    timeOneFeedback.setImageDrawable(getResources().getDrawable(
                            R.drawable.aone));
                    break;
                case 2:
                    timeEightFeedback.setImageDrawable(getResources()
                            .getDrawable(R.drawable.aeight));
                    timeFourFeedback.setImageDrawable(getResources()
                            .getDrawable(R.drawable.lfour));
                    timeTwoFeedback.setImageDrawable(getResources().getDrawable(
                            R.drawable.atwo));
                    timeOneFeedback.setImageDrawable(getResources().getDrawable(
                            R.drawable.aone));
                    break;
                case 3:
                    timeEightFeedback.setImageDrawable(getResources()
                            .getDrawable(R.drawable.leight));
                    timeFourFeedback.setImageDrawable(getResources()
                            .getDrawable(R.drawable.afour));
                    timeTwoFeedback.setImageDrawable(getResources().getDrawable(
                            R.drawable.atwo));
                    timeOneFeedback.setImageDrawable(getResources().getDrawable(
                            R.drawable.aone));
                    break;
                case 4:
                    timeEightFeedback.setImageDrawable(getResources()
                            .getDrawable(R.drawable.aeight));
                    timeFourFeedback.setImageDrawable(getResources()
                            .getDrawable(R.drawable.afour));
                    timeTwoFeedback.setImageDrawable(getResources().getDrawable(
                            R.drawable.atwo));
                    timeOneFeedback.setImageDrawable(getResources().getDrawable(
                            R.drawable.aone));
                    break;
            }
        }
    }

    /**
     * Full redraw from the cached fields, run after power-on, light and status replies. With power
     * off, only the title and wait sections show. With power on, the controls and PM digits show.
     * Then either lock, mode, wind, timer and filter are drawn when the light flag is 1, or they
     * are greyed out through all_destroy.
     */
    private void update_all_ui() {
        if (1 != b8PipeONorOff) {// 关
            // Normalises any value other than 1 to 0, so later checks see 0 or 1.
            b8PipeONorOff = 0;
            b8xmlTitle.setVisibility(View.VISIBLE);
            b8powerOff.setVisibility(View.GONE);
            powerBelow.setVisibility(View.GONE);
            b8xmlTwo.setVisibility(View.GONE);
            b8xmlThree.setVisibility(View.GONE);
            b8wait.setVisibility(View.VISIBLE);

        } else {// 开
            b8xmlTitle.setVisibility(View.VISIBLE);
            b8powerOff.setVisibility(View.VISIBLE);
            powerBelow.setVisibility(View.VISIBLE);
            b8xmlTwo.setVisibility(View.VISIBLE);
            b8xmlThree.setVisibility(View.VISIBLE);
            b8wait.setVisibility(View.GONE);

            updatePm(b8PipePm);

            // Lock, mode, wind, timer and filter are drawn only inside this branch. With the light
            // off, the lock icon keeps whatever was last set.
            if (b8PipeLedlight == 1) {// 有灯
                lightFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.llight));
                if (b8PipeLock == 1) {
                    Log.e(TAG, "@@@@@@@@@@0001");
                    b8_lock.setImageDrawable(getResources().getDrawable(
                            R.drawable.lock_on));
                } else {
                    Log.e(TAG, "@@@@@@@@@@222222");

                    b8_lock.setImageDrawable(getResources().getDrawable(
                            R.drawable.lock_off));
                }

                // Resyncs the wind counter to one below the device level, so a tap continues
                // upward. Level 4 gives 3, and the next tap wraps to 0 and sends level 1. Levels 5
                // and 0 give 4 and 5, which also wrap to 0 on the next tap.
                if (b8PipeWind == 1) {
                    windClickNum = 0;
                } else if (b8PipeWind == 2) {
                    windClickNum = 1;
                } else if (b8PipeWind == 3) {
                    windClickNum = 2;
                } else if (b8PipeWind == 4) {
                    windClickNum = 3;
                } else if (b8PipeWind == 5) {
                    windClickNum = 4;
                } else if (b8PipeWind == 0) {
                    windClickNum = 5;
                } else {
                    Log.e(TAG, "返回档位数据有误");
                }
                // A mode code outside 0..4 matches no case and leaves the mode and wind icons as
                // they were.
                switch (b8PipeAuto) {
                    case 0:// 手动
                        b8_styeSleep.setImageDrawable(getResources().getDrawable(
                                R.drawable.asleep));
                        b8_styePen.setImageDrawable(getResources().getDrawable(
                                R.drawable.apen));
                        b8_styewait.setImageDrawable(getResources().getDrawable(
                                R.drawable.await));
                        b8_styeSmart.setImageDrawable(getResources().getDrawable(
                                R.drawable.asmart));
                        // Manual mode uses update_wind_ui while smart mode uses
                        // update_auto_wind_ui; the two differ only for level 0.
                        update_wind_ui(b8PipeWind);// 跟新风速
                        update_time_ui(timeClickNum);
                        break;
                    case 1:// 智能
                        // The mode counter is resynced as well, so the next mode tap moves to the
                        // following mode. 0 here leads to sleep, while 3 for wait wraps to smart.
                        styelClickNum = 0;
                        b8_styeSleep.setImageDrawable(getResources().getDrawable(
                                R.drawable.asleep));
                        b8_styePen.setImageDrawable(getResources().getDrawable(
                                R.drawable.apen));
                        b8_styewait.setImageDrawable(getResources().getDrawable(
                                R.drawable.await));
                        b8_styeSmart.setImageDrawable(getResources().getDrawable(
                                R.drawable.lsmart));
                        update_auto_wind_ui(b8PipeWind);
                        update_time_ui(timeClickNum);
                        Log.e(TAG, "=======>收到4|" + b8PipeAuto + " |" + b8PipeWind);
                        break;
                    case 2:// 睡眠
                        sleepCloseOther();
                        styelClickNum = 1;
                        Log.e(TAG, "=======》收到4|" + b8PipeAuto + " |0");
                        break;
                    case 3:// 笔记
                        penCloseOther();
                        update_time_ui(timeClickNum);
                        styelClickNum = 2;
                        Log.e(TAG, "=======》》收到4|" + b8PipeAuto + " |0");
                        break;
                    case 4:// 待机
                        waitCloseOther();
                        styelClickNum = 3;
                        Log.e(TAG, "======》》》收到4|" + b8PipeAuto + " |0");
                        break;
                }

                // An out-of-range filter value shows a short error toast and leaves the filter
                // views untouched.
                if (b8PipeFilter >= 0 && b8PipeFilter <= 100) {
                    update_filter_mesh_ui(b8PipeFilter);
                } else {
                    Toast.makeText(getActivity(), "过滤网返回数据格式有误",
                            Toast.LENGTH_SHORT).show();
                }


            } else {// 没灯

                lightFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.alight));
                all_destroy();
            }
        }
    }

    /**
     * Sets every mode and timer icon to its a-variant and every wind icon to its h-variant; the
     * lock, light and filter views are left alone.
     */
    private void all_destroy() {
        b8_styeSleep.setImageDrawable(getResources().getDrawable(
                R.drawable.asleep));
        b8_styePen.setImageDrawable(getResources().getDrawable(R.drawable.apen));
        b8_styewait.setImageDrawable(getResources().getDrawable(
                R.drawable.await));
        b8_styeSmart.setImageDrawable(getResources().getDrawable(
                R.drawable.asmart));
        timeEightFeedback.setImageDrawable(getResources()
                .getDrawable(R.drawable.aeight));
        timeFourFeedback.setImageDrawable(getResources()
                .getDrawable(R.drawable.afour));
        timeTwoFeedback.setImageDrawable(getResources().getDrawable(
                R.drawable.atwo));
        timeOneFeedback.setImageDrawable(getResources()
                .getDrawable(R.drawable.aone));
        windStaticFeedback.setImageDrawable(getResources().getDrawable(
                R.drawable.flow_oneh));// 静音
        windLowFeedback.setImageDrawable(getResources().getDrawable(
                R.drawable.flow_twoh));
        windCentreFeedback.setImageDrawable(getResources().getDrawable(
                R.drawable.flow_threeh));
        windHighFeedback.setImageDrawable(getResources().getDrawable(
                R.drawable.flow_fourh));
    }

    /**
     * Smart-mode wind display, with the same mapping as update_wind_ui for levels 1..5, except
     * that level 0 highlights no slot.
     */
    private void update_auto_wind_ui(int windNum) {
        switch (windNum) {
            case 0:
                windStaticFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_oneh));// 静音
                windLowFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_twoh));
                windCentreFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_threeh));
                windHighFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_fourh));
                break;
            case 1:
                windStaticFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_onel));// 静音
                windLowFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_twoh));
                windCentreFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_threeh));
                windHighFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_fourh));
                break;
            case 2:
                windStaticFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_oneh));// 静音
                windLowFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_twol));
                windCentreFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_threeh));
                windHighFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_fourh));
                break;
            case 3:
                windStaticFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_oneh));// 静音
                windLowFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_twoh));
                windCentreFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_threel));
                windHighFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_fourh));
                break;
            case 4:
                windStaticFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_oneh));// 静音
                windLowFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_twoh));
                windCentreFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_threeh));
                windHighFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_fourl));
                break;
            case 5:
                windStaticFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_oneh));// 静音
                windLowFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_twoh));
                windCentreFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_threeh));
                windHighFeedback.setImageDrawable(getResources().getDrawable(
                        R.drawable.flow_fourh));
                break;
        }

    }

    /**
     * Wait-mode view: clears the wind and timer highlights, marks only the wait icon, and sets the
     * light icon to its l-variant regardless of b8PipeLedlight.
     */
    private void waitCloseOther() {
        lightFeedback.setImageDrawable(getResources().getDrawable(
                R.drawable.llight));
        windStaticFeedback.setImageDrawable(getResources().getDrawable(
                R.drawable.flow_oneh));// 静音
        windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.flow_twoh));
        windCentreFeedback.setImageDrawable(getResources().getDrawable(
                R.drawable.flow_threeh));
        windHighFeedback.setImageDrawable(getResources().getDrawable(
                R.drawable.flow_fourh));
        timeEightFeedback
                .setImageDrawable(getResources().getDrawable(R.drawable.aeight));
        timeFourFeedback
                .setImageDrawable(getResources().getDrawable(R.drawable.afour));
        timeTwoFeedback.setImageDrawable(getResources()
                .getDrawable(R.drawable.atwo));
        timeOneFeedback.setImageDrawable(getResources()
                .getDrawable(R.drawable.aone));
        b8_styeSmart.setImageDrawable(getResources().getDrawable(
                R.drawable.asmart));
        b8_styeSleep.setImageDrawable(getResources().getDrawable(
                R.drawable.asleep));
        b8_styePen.setImageDrawable(getResources().getDrawable(R.drawable.apen));
        b8_styewait.setImageDrawable(getResources().getDrawable(R.drawable.lwait));
    }

    /**
     * Pen-mode view: clears the wind and timer highlights and marks only the pen icon. Both
     * callers redraw the timer afterwards from timeClickNum.
     */
    private void penCloseOther() {
        windStaticFeedback.setImageDrawable(getResources().getDrawable(
                R.drawable.flow_oneh));// 静音
        windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.flow_twoh));
        windCentreFeedback.setImageDrawable(getResources().getDrawable(
                R.drawable.flow_threeh));
        windHighFeedback.setImageDrawable(getResources().getDrawable(
                R.drawable.flow_fourh));
        timeEightFeedback
                .setImageDrawable(getResources().getDrawable(R.drawable.aeight));
        timeFourFeedback
                .setImageDrawable(getResources().getDrawable(R.drawable.afour));
        timeTwoFeedback.setImageDrawable(getResources()
                .getDrawable(R.drawable.atwo));
        timeOneFeedback.setImageDrawable(getResources()
                .getDrawable(R.drawable.aone));

        b8_styeSmart.setImageDrawable(getResources().getDrawable(
                R.drawable.asmart));
        b8_styeSleep.setImageDrawable(getResources().getDrawable(
                R.drawable.asleep));
        b8_styePen.setImageDrawable(getResources().getDrawable(R.drawable.lpen));
        b8_styewait.setImageDrawable(getResources().getDrawable(R.drawable.await));
    }

    /**
     * Sleep-mode view: the same clearing as the pen view, with only the sleep icon marked. The
     * timer stays cleared because update_time_ui skips mode 2.
     */
    private void sleepCloseOther() {
        windStaticFeedback.setImageDrawable(getResources().getDrawable(
                R.drawable.flow_oneh));// 静音
        windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.flow_twoh));
        windCentreFeedback.setImageDrawable(getResources().getDrawable(
                R.drawable.flow_threeh));
        windHighFeedback.setImageDrawable(getResources().getDrawable(
                R.drawable.flow_fourh));
        timeEightFeedback
                .setImageDrawable(getResources().getDrawable(R.drawable.aeight));
        timeFourFeedback
                .setImageDrawable(getResources().getDrawable(R.drawable.afour));
        timeTwoFeedback.setImageDrawable(getResources()
                .getDrawable(R.drawable.atwo));
        timeOneFeedback.setImageDrawable(getResources()
                .getDrawable(R.drawable.aone));

        b8_styeSmart.setImageDrawable(getResources().getDrawable(
                R.drawable.asmart));
        b8_styeSleep.setImageDrawable(getResources().getDrawable(
                R.drawable.lsleep));
        b8_styePen.setImageDrawable(getResources().getDrawable(R.drawable.apen));
        b8_styewait.setImageDrawable(getResources().getDrawable(R.drawable.await));
    }

    /**
     * Splits the reading into hundreds, tens and units digits and shows each as an image. For 157:
     * A = 1, B = 15 - 10 = 5, C = 157 - 100 - 50 = 7. Below 100, A stays 0, and below 10, B stays
     * 0 too, so leading positions show the 0 image.
     */
    private void updatePm(int temp) {// 处理PM

        int A = 0, B = 0, C = 0;
        // Above 999, A exceeds 9. For 1234, A = 12 falls to the default 0 image, while B = 123 -
        // 120 = 3 and C = 1234 - 1200 - 30 = 4.
        if (temp > 99) {
            A = temp / 100;
            B = (temp / 10) - (A * 10);
            C = temp - (A * 100) - (B * 10);
        }

        if (temp <= 99 && temp >= 10) {
            B = temp / 10;
            C = temp - (B * 10);
        }
        // A negative reading also lands here, and the default branch of the units switch shows 0.
        if (temp < 10) {
            C = temp;
        }
        Log.e(TAG, "PM A=" + A + ",B=" + B + ",C=" + C);
        // Each switch maps a digit 0..9 to its numbered image; any other value falls back to the 0
        // image.
        switch (A) {
            case 0:
                b8PmBai.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_0));
                break;
            case 1:
                b8PmBai.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_1));
                break;
            case 2:
                b8PmBai.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_2));
                break;
            case 3:
                b8PmBai.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_3));
                break;
            case 4:
                b8PmBai.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_4));
                break;
            case 5:
                b8PmBai.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_5));
                break;
            case 6:
                b8PmBai.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_6));
                break;
            case 7:
                b8PmBai.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_7));
                break;
            case 8:
                b8PmBai.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_8));
                break;
            case 9:
                b8PmBai.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_9));
                break;
            default:
                b8PmBai.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_0));
                break;
        }
        switch (B) {
            case 0:
                b8PmShi.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_0));
                break;
            case 1:
                b8PmShi.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_1));
                break;
            case 2:
                b8PmShi.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_2));
                break;
            case 3:
                b8PmShi.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_3));
                break;
            case 4:
                b8PmShi.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_4));
                break;
            case 5:
                b8PmShi.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_5));
                break;
            case 6:
                b8PmShi.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_6));
                break;
            case 7:
                b8PmShi.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_7));
                break;
            case 8:
                b8PmShi.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_8));
                break;
            case 9:
                b8PmShi.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_9));
                break;
            default:
                b8PmShi.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_0));
                break;
        }
        switch (C) {
            case 0:
                b8PmGe.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_0));
                break;
            case 1:
                b8PmGe.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_1));
                break;
            case 2:
                b8PmGe.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_2));
                break;
            case 3:
                b8PmGe.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_3));
                break;
            case 4:
                b8PmGe.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_4));
                break;
            case 5:
                b8PmGe.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_5));
                break;
            case 6:
                b8PmGe.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_6));
                break;
            case 7:
                b8PmGe.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_7));
                break;
            case 8:
                b8PmGe.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_8));
                break;
            case 9:
                b8PmGe.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_9));
                break;
            default:
                b8PmGe.setImageDrawable(getResources().getDrawable(R.drawable.c7_number_0));
                break;
        }
    }

    //滤网
    private void update_filter_mesh_ui(int filterValue) {
        Log.d("滤网信息...", "滤网信息：" + filterValue);
        // 100 is shown as is, and 10..99 gets a leading space so the text keeps three characters
        // before the percent sign. Below 10, the normal block is hidden, the change image is shown
        // and a long toast is raised, while the text keeps its old value. The toast repeats on
        // every redraw while the value stays below 10.
        if (filterValue == 100) {
            c7_filter_normal.setVisibility(View.VISIBLE);
            c7_filter_change.setVisibility(View.GONE);
            c7_filter_value.setText(filterValue + "%");
        } else if (filterValue >= 10 && filterValue < 100) {
            c7_filter_normal.setVisibility(View.VISIBLE);
            c7_filter_change.setVisibility(View.GONE);
            c7_filter_value.setText(" " + filterValue + "%");
        } else if (filterValue >= 0 && filterValue < 10) {
            c7_filter_normal.setVisibility(View.GONE);
            c7_filter_change.setVisibility(View.VISIBLE);
            b8ContorfrgToast("请更换过滤器");
        }
    }

    /**
     * Creates and shows a new long toast on each call, keeping the last one in b8ctrfrgTs.
     */
    private void b8ContorfrgToast(String str) {// Toast 提示语句
        b8ctrfrgTs = Toast.makeText(b8cfContext, str, Toast.LENGTH_LONG);
        b8ctrfrgTs.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polls at once on resume, then every minute through the self-posting runnable. A pending
        // run is removed first, so a pause without a stop leaves one loop.
        b8handler.removeCallbacks(b8Check);
        b8handler.post(b8Check);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the poll loop; onResume restarts it with an immediate poll.
        b8handler.removeCallbacks(b8Check);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed again here so no poll is pending once the view is gone; removeCallbacks has no
        // effect when nothing is queued.
        b8handler.removeCallbacks(b8Check);
    }


}
