/*
 * Runs the control screen for one air purifier. Taps become short text commands sent through the
 * hosting AirpurifierActivity's sendData, and device replies that arrive through receiverPipe
 * update the cached fields and the icons. onClick changes no icon itself; the icons follow only
 * the replies, so the lock and light toggles read the last reported state to decide what to send.
 * A Handler loop started in onResume sends the full-status query every 10 seconds while the host
 * reports itself online, and the reply fills every cached field and redraws through update_all_ui.
 * The mode, fan and timer counters are shared by both directions: replies reset them to match the
 * device, and the next tap advances from there.
 */
package io.xlink.airpurifier;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import io.xlink.wifi.ui.activity.DeviceListActivity;
import io.xlink.wifi.ui.fragment.BaseFragment;

/**
 * The host must be AirpurifierActivity, because every send and the online check cast getActivity()
 * to it; any other host throws ClassCastException on the first send or poll.
 */
public class B8ControlFragment extends BaseFragment implements View.OnClickListener{

	private View view;
	private String TAG="B8ControlFragment";
	private Context b8cfContext;
	private Toast b8ctrfrgTs;
	/**
	 * Holds the most recent command bytes. Each send replaces it with a new array from
	 * String.getBytes, which uses the platform default charset, so the initial 10-byte array is
	 * never sent.
	 */
	private byte[] bbs = new byte[10];

	// graphic controls
	private ImageButton b8powerON,b8powerOff,b8BackList;
	/**
	 * Tappable icons and feedback icons; each feedback icon switches between a dimmed and a lit
	 * drawable depending on the state last reported.
	 */
	private ImageView b8_lock,b8_styel,b8_wind,b8_time,windStaticFeedback,
	windLowFeedback,windCentreFeedback,windHighFeedback,windPenFeedback,timeOneFeedback,
	timeTwoFeedback,timeFourFeedback,timeEightFeedback,b8_led,lightFeedback,
	b8PmBai,b8PmShi,b8PmGe,b8_lifter;
	/**
	 * Mode icons; each mode handler lights at most one of these four and dims the rest.
	 */
	private ImageView b8_styePen,b8_styeSleep,b8_styeSmart,b8_styewait;
	/**
	 * Panels that the power state shows or hides together; b8wait is visible only in the off
	 * layout.
	 */
	private LinearLayout b8xmlThree;
	private RelativeLayout b8xmlTwo,b8xmlTitle,b8wait;
	private View powerBelow;

	private int b8PipeONorOff = 0;// 开关1打开  0是关闭
	private int b8PipeLock = 0;// 童锁 2 0关 1开 
	private int b8PipeAuto = 0;// 模式 0手动 1智能 2睡眠 3 pen 4等待
	/**
	 * Filter value from field 11 of a status reply; update_all_ui draws it only when it lies in
	 * 0..100.
	 */
	private int b8PipeFilter = 0;
	/**
	 * PM value from field 2 of a status reply, split into three digit images by updatePm.
	 */
	private int b8PipePm = 0;
	/**
	 * Fan speed from field 4 of a status reply; values 0..5 select the fan icons and set
	 * windClickNum.
	 */
	private int b8PipeWind = 0;
	/**
	 * Light flag, set by status field 12 or a type "9" reply; when it is 1, update_all_ui also
	 * refreshes lock, fan, mode and filter.
	 */
	private int b8PipeLedlight = 0;
	/**
	 * Starts at -1 so the first tap lands on 0 and sends level 1; update_all_ui resets it from
	 * b8PipeWind.
	 */
	private int windClickNum=-1;
	/**
	 * Set from the first digit of field 2 of a type "4" reply; a digit outside 0..5 leaves the
	 * previous value.
	 */
	private int windPipeNum=0;//收到指令自动手动时对应的档位

    /**
     * Also starts at -1; update_all_ui sets it to 0..3 from the reported mode.
     */
    private int styelClickNum=-1;//点模式图标0,1,2,分别发送模式1，2，3
    /**
     * The value -1 matches no case in update_time_ui, so the time icons keep their layout images
     * until a type "8" reply arrives.
     */
    private int timeClickNum=-1;//点定时图标0,1,2,3,4，分别对应1，2，4，8，0小时
	//每10秒查询一次设备状态，离开界面后停止
	 Handler b8handler =new Handler();
	 /**
	  * Each run sends the query only while the host reports isOnline, but it always reschedules
	  * itself. The loop therefore keeps going while offline and resumes querying once the flag
	  * turns true. Only removeCallbacks in onResume, onStop or onDestroyView ends it.
	  */
	 Runnable b8Check=new Runnable() {
	    	
	    	@Override
	    	public void run() {
	    	    //设备在线时查询全部状态
	    		if(((AirpurifierActivity)getActivity()).isOnline){
		    		bbs="&A7|0".getBytes();
		    		((AirpurifierActivity)getActivity()).sendData(bbs);
	    		}
	    		b8handler.postDelayed(b8Check, 10000);
	    	}
	    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.b8control, container,false);
		// Kept for the filter toast, which is shown outside this method.
		b8cfContext=getActivity();
		// initView has to run before initClick, because initClick registers listeners on the
		// fields that initView fills.
		initView();
		initClick();
		return view;
	}
	
	/**
	 * Looks up each view in R.layout.b8control once, and every later method uses these fields. An
	 * ID missing from that layout leaves its field null.
	 */
	private void initView() {
		powerBelow = view.findViewById(R.id.power_below_view);//电源下面view
		b8xmlThree = (LinearLayout) view.findViewById(R.id.b8_three);
		b8xmlTitle = (RelativeLayout) view.findViewById(R.id.titel);
		b8xmlTwo=(RelativeLayout) view.findViewById(R.id.b8_two);
		b8wait = (RelativeLayout) view.findViewById(R.id.b8wait);
		
		b8powerOff = (ImageButton) view.findViewById(R.id.power);
		b8powerON = (ImageButton) view.findViewById(R.id.b8open_btns);
		b8_lock = (ImageView) view.findViewById(R.id.b8devs_lock);
		b8_lifter = (ImageView) view.findViewById(R.id.b8devs_filter);
		b8BackList = (ImageButton) view.findViewById(R.id.b8devs_backlist);
	
		b8_styel = (ImageView) view.findViewById(R.id.b8devs_style);
		b8_styewait = (ImageView) view.findViewById(R.id.b8devs_wait);
		b8_styePen = (ImageView) view.findViewById(R.id.b8devs_pen);
		b8_styeSleep = (ImageView) view.findViewById(R.id.b8devs_sleep);
		b8_styeSmart = (ImageView) view.findViewById(R.id.b8devs_smart);
		
		b8_wind = (ImageView) view.findViewById(R.id.b8devs_wind);
		windStaticFeedback = (ImageView) view.findViewById(R.id.b8devs_static);
		windLowFeedback  = (ImageView)  view.findViewById(R.id.b8devs_low);
		windCentreFeedback  = (ImageView)  view.findViewById(R.id.b8devs_centre);
		windHighFeedback  = (ImageView)  view.findViewById(R.id.b8devs_high);
		windPenFeedback  = (ImageView)  view.findViewById(R.id.b8devs_pens);
		
		b8_time  = (ImageView)  view.findViewById(R.id.b8devs_time);
		timeOneFeedback  = (ImageView)  view.findViewById(R.id.b8devs_one);
		timeTwoFeedback  = (ImageView)  view.findViewById(R.id.b8devs_two);
		timeFourFeedback  = (ImageView)  view.findViewById(R.id.b8devs_four);
		timeEightFeedback  = (ImageView)  view.findViewById(R.id.b8devs_eight);
		
		b8_led  = (ImageView)  view.findViewById(R.id.b8devs_light);
		lightFeedback  = (ImageView)  view.findViewById(R.id.b8devs_lights);
		
		//3个PM图
		b8PmBai=(ImageView)  view.findViewById(R.id.b8devs_bai);
		b8PmShi=(ImageView)  view.findViewById(R.id.b8devs_shi);
		b8PmGe=(ImageView)  view.findViewById(R.id.b8devs_ge);
	}
	
	/**
	 * Only these eight views take taps; the feedback icons and PM digits are display only. This
	 * fragment is the single listener, and onClick tells the sources apart by identity.
	 */
	private void initClick() {
		b8powerOff.setOnClickListener(this);
		b8powerON.setOnClickListener(this);
		b8_lock.setOnClickListener(this);
		b8_styel.setOnClickListener(this);
		b8_wind.setOnClickListener(this);
		b8_time.setOnClickListener(this);
		b8_led.setOnClickListener(this);
		b8BackList.setOnClickListener(this);
	}
	


	/**
	 * Each branch compares v by reference, and the checks are independent ifs, so a view that
	 * matches none does nothing.
	 */
	@Override
	public void onClick(View v) {

		if (v == b8powerOff) {//关闭
            bbs="&A1|0".getBytes();
    		((AirpurifierActivity)getActivity()).sendData(bbs);
		}
		if (v == b8powerON) {//开机
            bbs="&A1|1".getBytes();
    		((AirpurifierActivity)getActivity()).sendData(bbs);
	
		}
		// Opens the device list, then finishes the host through its static airpurifierAct
		// reference, which closes this screen as well.
		if(v==b8BackList){
			this.startActivity(new Intent(getActivity(),
					DeviceListActivity.class));
			AirpurifierActivity.airpurifierAct.finish();
		}
		if (v == b8_lock) {//童锁发
			// Example: if the last reply set b8PipeLock to 1, a tap sends "&A2|0". Any other
			// value, including the initial 0, sends "&A2|1". The icon changes only when the type
			// "2" reply comes back.
			if(b8PipeLock==1){
				bbs="&A2|0".getBytes();
	    		((AirpurifierActivity)getActivity()).sendData(bbs);
	    		Log.e(TAG, ">>>>>>>>>>关童锁");
			}else{
				bbs="&A2|1".getBytes();
	    		((AirpurifierActivity)getActivity()).sendData(bbs);
	    		Log.e(TAG, ">>>>>>>>>>开童锁");
			}
		}
		if (v == b8_styel) {//风格发，发送各个点击情况

			// Cycles 0, 1, 2. From -1 the first tap gives 0 and sends "&A4|1|0". After a status
			// reply for mode 4, update_all_ui leaves the counter at 3, so the next tap goes to 4
			// and wraps to 0.
			styelClickNum++;
			if(styelClickNum>2){
				styelClickNum=0;
			}
			Log.e(TAG, "clickNum="+styelClickNum);
			styelChange(styelClickNum);
			
		}
		if (v == b8_wind) {//风速发，发送各个点击情况

			// Cycles 0..4 and wraps. Worked: a status reply with fan 3 sets the counter to 2; the
			// next tap makes it 3, and windChange sends "&A4|0|4". Fan 0 maps to 5, so the next
			// tap goes past 4 and wraps to 0, sending "&A4|0|1".
			windClickNum++;
			if(windClickNum>4){
				windClickNum=0;
			}
			Log.e(TAG, "windClickNum="+windClickNum);
			windChange(windClickNum);
			
		}
		if (v == b8_time) {//定时发

			// Cycles 0..4. A type "8" reply first sets the counter to match the device; for
			// example "8|2" gives 1, so the next tap sends "&A8|3".
			timeClickNum++;
			if(timeClickNum>4){
				timeClickNum=0;
			}
			timeChange(timeClickNum);
			
		}
		if (v == b8_led) {//灯光发

			// Same scheme as the lock: "&A9|0" is sent only when the last reported light flag is
			// 1, and "&A9|1" otherwise.
			if(b8PipeLedlight==1){
				bbs="&A9|0".getBytes();
	    		((AirpurifierActivity)getActivity()).sendData(bbs);
			}else{
				bbs="&A9|1".getBytes();
	    		((AirpurifierActivity)getActivity()).sendData(bbs);
			}
		}
	}

// 发送时间的指令  0小时清零  1,2,4,8对应小时
	private void timeChange(int timeClickNum) {
		// Counter n sends "&A8|" followed by n+1 for 0..3, and "&A8|0" for 4. Case "8" of
		// receiverPipe maps these values back the same way, so the counter and the device agree
		// after each reply. Values outside 0..4 send nothing.
		switch (timeClickNum) {
		case 0:
			bbs="&A8|1".getBytes();
    		((AirpurifierActivity)getActivity()).sendData(bbs);
    		Log.e(TAG, "8|1");
			break;
		case 1:
			bbs="&A8|2".getBytes();
    		((AirpurifierActivity)getActivity()).sendData(bbs);
    		Log.e(TAG, "8|2");
			break;
		case 2:
			bbs="&A8|3".getBytes();
    		((AirpurifierActivity)getActivity()).sendData(bbs);
    		Log.e(TAG, "8|3");
			break;
		case 3:
			bbs="&A8|4".getBytes();
    		((AirpurifierActivity)getActivity()).sendData(bbs);
    		Log.e(TAG, "8|4");
			break;
		case 4:
			bbs="&A8|0".getBytes();
    		((AirpurifierActivity)getActivity()).sendData(bbs);
    		Log.e(TAG, "8|0");
			break;
		default:
			break;
		}
	}

// 发送手动风速档位的指令
	private void windChange(int windClickNum) {
		Log.e(TAG, ">>>>>>windClickNum2="+windClickNum);
		// Counter n in 0..4 sends "&A4|0|" followed by n+1. This is the same command type that
		// carries mode changes, there with 0 in the last field. Other values send nothing.
		switch (windClickNum) {
		case 0:
			bbs="&A4|0|1".getBytes();
    		((AirpurifierActivity)getActivity()).sendData(bbs);
    	 	Log.e(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@发送4|0|1");
			break;
		case 1:
			bbs="&A4|0|2".getBytes();
    		((AirpurifierActivity)getActivity()).sendData(bbs);
    	 	Log.e(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@发送4|0|2");
			break;
		case 2:
			bbs="&A4|0|3".getBytes();
    		((AirpurifierActivity)getActivity()).sendData(bbs);
    	 	Log.e(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@发送4|0|3");
			break;
		case 3:
			bbs="&A4|0|4".getBytes();
    		((AirpurifierActivity)getActivity()).sendData(bbs);
    	 	Log.e(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@发送4|0|4");
			break;
		case 4:
			bbs="&A4|0|5".getBytes();
    		((AirpurifierActivity)getActivity()).sendData(bbs);
    	 	Log.e(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@发送4|0|5");
			break;
		default:
			break;
		}
	}
	
	private void styelChange(int clickNum) {// 点击次数0,1,2 分别发送模式1,2,3

		// Counter n in 0..2 sends "&A4|" followed by n+1 and "|0". onClick wraps the counter
		// before calling, so it never passes more than 2.
		switch (clickNum) {
		case 0:
			bbs="&A4|1|0".getBytes();
    		((AirpurifierActivity)getActivity()).sendData(bbs);
    		// Concatenating a byte array logs its type and identity hash, not the command text.
    		Log.e(TAG, "》》》》》》发送4|1|0="+bbs.toString());
			break;
		case 1:
			bbs="&A4|2|0".getBytes();
    		((AirpurifierActivity)getActivity()).sendData(bbs);
    	 	Log.e(TAG, "》》》》》发送4|2|0="+bbs);
			break;
		case 2:
			bbs="&A4|3|0".getBytes();
    		((AirpurifierActivity)getActivity()).sendData(bbs);
    	 	Log.e(TAG, "》》》》》》发送4|3|0="+bbs);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Entry point for device replies. It decodes the raw bytes with the default charset, drops two
	 * characters from each end, and splits the rest on the bar character. The first field picks
	 * the message type, and later fields are read by position. Worked: a 9-character input
	 * XY4|1|3ZW becomes "4|1|3", giving {"4","1","3"}, so case "4" runs with mode 1 and speed 3.
	 * Input shorter than 4 characters makes substring throw. Types other than 1, 2, 4, 7, 8 and 9
	 * are ignored. It touches views, so it has to run on the main thread.
	 */
	public void receiverPipe(byte[] data){

		String restr = new String(data);
		restr = restr.substring(2, restr.length() - 2);// 去掉首尾各两个字符后按|分割
		// The character class matches a literal bar; a bare "|" regex is an empty alternation that
		// splits between every character.
		String[] strs = restr.split("[|]");
		switch (strs[0]) {
		case "1":{
		
			// After power-on it sends the full-status query at once. update_all_ui below draws the
			// cached values until that reply arrives and redraws the panel.
			if (strs[1].startsWith("1")) {
	        	b8PipeONorOff=1;
	    		bbs="&A7|0".getBytes();
	    		((AirpurifierActivity)getActivity()).sendData(bbs);//收到开机后，获取所有值
	    		// When the device is on, the control panels are shown and the waiting panel is
	    		// hidden. The off branch does the reverse.
	    		b8xmlTitle.setVisibility(View.VISIBLE);
	    		b8powerOff.setVisibility(View.VISIBLE);
	    	    powerBelow.setVisibility(View.VISIBLE);
	    		b8xmlTwo.setVisibility(View.VISIBLE);
	    		b8xmlThree.setVisibility(View.VISIBLE);
	    		b8wait.setVisibility(View.GONE);
	    		update_all_ui();
			} else {
				// Power-off only changes visibility; the cached fields keep their values for the
				// next power-on.
				b8PipeONorOff=0;
				b8xmlTitle.setVisibility(View.VISIBLE);
	    		b8powerOff.setVisibility(View.GONE);
	    		powerBelow.setVisibility(View.GONE);
				b8xmlTwo.setVisibility(View.GONE);
				b8xmlThree.setVisibility(View.GONE);
				b8wait.setVisibility(View.VISIBLE);
				
			}

		}
			break;
		case "2":{
				Log.e(TAG, "童锁="+strs[0]);
				// Only the first character counts, so any field starting with "1" locks and
				// anything else unlocks.
				if (strs[1].startsWith("1")) {
					b8_lock.setImageDrawable(getResources().getDrawable(R.drawable.lock_on));;
					this.b8PipeLock = 1;
					Log.e(TAG, ">>>>>>>>>>收到2|1 开");
		    	
		        } else {
		        	b8_lock.setImageDrawable(getResources().getDrawable(R.drawable.lock_off));;
		        	this.b8PipeLock = 0;
		        	Log.e(TAG, ">>>>>>>>>>收到2|0 开");
		        	
		        }
				break;
		}
			

		case "4":{ // 接收到的表示风速 或者风格 神马智能了
			/*
			 * b8PipeAuto是对应的是风格 ，b8PipeWind是对应的是风速档
			 */
			this.b8PipeAuto = Integer.parseInt(strs[1]);
			// Smart mode draws the fan with update_auto_wind_ui, where speed 0 lights no icon.
			// Time icons are redrawn from the cached timeClickNum, because this reply carries no
			// timer value.
			if (strs[1].startsWith("1")) {// 智能，strs[1]开始部分=1表示智能
        		// Only the first digit is used, so a field "12" counts as 1. A field that starts
        		// with no digit in 0..5 keeps the previous windPipeNum.
        		if (strs[2].startsWith("1")) {//strs[2]开始部分=(0~5)表示风速档0~5
					windPipeNum=1;
				} else if (strs[2].startsWith("2")) {
					windPipeNum=2;
				} else if (strs[2].startsWith("3")) {
					windPipeNum=3;
				} else if (strs[2].startsWith("4")) {
					windPipeNum=4;
				} else if (strs[2].startsWith("5")) {
					windPipeNum=5;
				}else if (strs[2].startsWith("0")) {
					windPipeNum=0;
				}else{
					Log.e(TAG,"cuowu");
				}
        		Log.e(TAG, "收到智能=4|" + strs[1] + " |" + strs[2]);
        		b8_styeSmart.setImageDrawable(getResources().getDrawable(R.drawable.lsmart));
        		b8_styeSleep.setImageDrawable(getResources().getDrawable(R.drawable.asleep));
    			b8_styePen.setImageDrawable(getResources().getDrawable(R.drawable.apen));
    			b8_styewait.setImageDrawable(getResources().getDrawable(R.drawable.await));
        		update_auto_wind_ui(windPipeNum);
    			update_time_ui(timeClickNum);
				
        	}else if(strs[1].startsWith("2")){
        		// No time redraw follows; update_time_ui would skip anyway, since b8PipeAuto has
        		// just been set to 2.
        		sleepCloseOther();     		
			}else if(strs[1].startsWith("3")){
				penCloseOther();
				update_time_ui(timeClickNum);
			}else if(strs[1].startsWith("4")){
				// Wait mode also forces the light icon to its lit image inside waitCloseOther.
				waitCloseOther();
			}else {
				// Any other first digit, 0 included, is handled as manual. update_wind_ui is used
				// here, and it lights the static icon for both 0 and 1.
				if (strs[2].startsWith("1")) {//strs[2]开始部分=(0,1~5)等于风档1~5
					windPipeNum=1;
				} else if (strs[2].startsWith("2")) {
					windPipeNum=2;
				} else if (strs[2].startsWith("3")) {
					windPipeNum=3;
				} else if (strs[2].startsWith("4")) {
					windPipeNum=4;
				} else if (strs[2].startsWith("5")) {
					windPipeNum=5;
				}else if (strs[2].startsWith("0")) {
					windPipeNum=0;
				}else{
					Log.e(TAG,"cuowu000");
				}
                Log.e(TAG, "收到手动=4|" + strs[1] + " |" + strs[2]);
    			b8_styeSmart.setImageDrawable(getResources().getDrawable(R.drawable.asmart));
        		b8_styeSleep.setImageDrawable(getResources().getDrawable(R.drawable.asleep));
    			b8_styePen.setImageDrawable(getResources().getDrawable(R.drawable.apen));
    			b8_styewait.setImageDrawable(getResources().getDrawable(R.drawable.await));

    			update_wind_ui(windPipeNum);//update_wind_ui是对应的收到的风速信息就变化风速图标
    			update_time_ui(timeClickNum);
            
			}

        }
			break;
		case "7": {// 接收到7指令，包含设备的全部状态
			// A status reply reads fields 2 to 6, 11 and 12 by position. It needs at least 13
			// fields, and each field read has to be an integer or parseInt throws. The timer is
			// not among them, so the time icons keep the counter from the last type "8" reply.
			this.b8PipePm = Integer.parseInt(strs[2]);
			this.b8PipeAuto = Integer.parseInt(strs[3]);
			this.b8PipeWind = Integer.parseInt(strs[4]);
			this.b8PipeLock = Integer.parseInt(strs[5]);
			this.b8PipeONorOff = Integer.parseInt(strs[6]);
			Log.e(TAG, "收到七指令=4|" + b8PipeAuto + " |" + b8PipeWind);
			Log.e(TAG, "收到七指令童锁=" + b8PipeLock);
			this.b8PipeFilter = Integer.parseInt(strs[11]);
			this.b8PipeLedlight = Integer.parseInt(strs[12]);
			Log.e(TAG, "POWER = " + b8PipeONorOff + " 滤网 = " + b8PipeFilter + " 灯 = " + b8PipeLedlight + " 风速 = "+b8PipeWind);
			update_all_ui();
		}
			break;
		case "8": {// 定时器
			
			if (strs[1].startsWith("1")) {
			 // Maps the reported timer to the click counter (1→0, 2→1, 3→2, 4→3, 0→4), the inverse
			 // of timeChange. A first digit outside these keeps the old counter.
			 timeClickNum=0;
        	}
        	if (strs[1].startsWith("2")) {
        		timeClickNum=1;
        	}
        	if (strs[1].startsWith("3")) {
        		timeClickNum=2;
        	}
        	if (strs[1].startsWith("4")) {
        		timeClickNum=3;
        	}
        	if (strs[1].startsWith("0")) {
        	 timeClickNum=4;
        	}
        	update_time_ui(timeClickNum);
		}
			break;
		case "9": {// 开关灯
			// Both branches redraw the whole panel, because the light flag decides in
			// update_all_ui whether lock, fan, mode and filter are refreshed.
			if (strs[1].startsWith("1")) {
				this.b8PipeLedlight = 1;// 1灯光开
				update_all_ui();//update_all_ui是对应的收到的灯光信息就变化灯光图标
			} else {
				this.b8PipeLedlight = 0;
				update_all_ui();
			}
		}
			break;
		}
	}
	
	/** 通过收到的档位数据，来设置对应的UI  **/
	private void update_wind_ui(int windPipeNum) {//update_wind_ui是对应的收到的风速信息就变化风速图标
		// Lights one of five fan icons for speeds 0..5 and dims the others. Speeds 0 and 1 both
		// light the static icon, and a value outside 0..5 changes nothing.
		switch (windPipeNum){
		case 0:
			windStaticFeedback.setImageDrawable(getResources().getDrawable(R.drawable.lstatic));
			windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.alow));
		    windCentreFeedback.setImageDrawable(getResources().getDrawable(R.drawable.acentre));
		    windHighFeedback.setImageDrawable(getResources().getDrawable(R.drawable.ahigh));
		    windPenFeedback.setImageDrawable(getResources().getDrawable(R.drawable.xapen));
			break;
		case 1:
			windStaticFeedback.setImageDrawable(getResources().getDrawable(R.drawable.lstatic));
			windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.alow));
		    windCentreFeedback.setImageDrawable(getResources().getDrawable(R.drawable.acentre));
		    windHighFeedback.setImageDrawable(getResources().getDrawable(R.drawable.ahigh));
		    windPenFeedback.setImageDrawable(getResources().getDrawable(R.drawable.xapen));
			break;
		case 2:
			windStaticFeedback.setImageDrawable(getResources().getDrawable(R.drawable.astatic));
			windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.llow));
			Log.e(TAG, "zhixingl 低");
		    windCentreFeedback.setImageDrawable(getResources().getDrawable(R.drawable.acentre));
		    windHighFeedback.setImageDrawable(getResources().getDrawable(R.drawable.ahigh));
		    windPenFeedback.setImageDrawable(getResources().getDrawable(R.drawable.xapen));
			break;
		case 3:
			windStaticFeedback.setImageDrawable(getResources().getDrawable(R.drawable.astatic));
			windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.alow));
			windCentreFeedback.setImageDrawable(getResources().getDrawable(R.drawable.lcentre));
		    windHighFeedback.setImageDrawable(getResources().getDrawable(R.drawable.ahigh));
		    windPenFeedback.setImageDrawable(getResources().getDrawable(R.drawable.xapen));
			break;
		case 4:
			windStaticFeedback.setImageDrawable(getResources().getDrawable(R.drawable.astatic));
			windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.alow));
			windCentreFeedback.setImageDrawable(getResources().getDrawable(R.drawable.acentre));
		    windHighFeedback.setImageDrawable(getResources().getDrawable(R.drawable.lhigh));
		    windPenFeedback.setImageDrawable(getResources().getDrawable(R.drawable.xapen));
			break;
		case 5:
			windStaticFeedback.setImageDrawable(getResources().getDrawable(R.drawable.astatic));
			windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.alow));
			windCentreFeedback.setImageDrawable(getResources().getDrawable(R.drawable.acentre));
		    windHighFeedback.setImageDrawable(getResources().getDrawable(R.drawable.ahigh));
		    windPenFeedback.setImageDrawable(getResources().getDrawable(R.drawable.xlpen));
			break;
		}
		
	
	}
	
	/** 有收到时间消息就亮起相应的小时数 ***/
	private void update_time_ui(int timePipeNum){
		
		// Skipped entirely in mode 2, which leaves the icons as sleepCloseOther drew them. Counter
		// 0..3 lights the one, two, four or eight icon, 4 dims all four, and any other value
		// changes nothing.
		if(b8PipeAuto!=2){
			switch (timePipeNum) {
			case 0:
				timeEightFeedback.setImageDrawable(getResources().getDrawable(R.drawable.aeight));
				timeFourFeedback.setImageDrawable(getResources().getDrawable(R.drawable.afour));
			    timeTwoFeedback.setImageDrawable(getResources().getDrawable(R.drawable.atwo));
			    timeOneFeedback.setImageDrawable(getResources().getDrawable(R.drawable.lone));
				break;
			case 1:
				timeEightFeedback.setImageDrawable(getResources().getDrawable(R.drawable.aeight));
				timeFourFeedback.setImageDrawable(getResources().getDrawable(R.drawable.afour));
			    timeTwoFeedback.setImageDrawable(getResources().getDrawable(R.drawable.ltwo));
			    timeOneFeedback.setImageDrawable(getResources().getDrawable(R.drawable.aone));
				break;
			case 2:
				timeEightFeedback.setImageDrawable(getResources().getDrawable(R.drawable.aeight));
				timeFourFeedback.setImageDrawable(getResources().getDrawable(R.drawable.lfour));
			    timeTwoFeedback.setImageDrawable(getResources().getDrawable(R.drawable.atwo));
			    timeOneFeedback.setImageDrawable(getResources().getDrawable(R.drawable.aone));
				break;
			case 3:
				timeEightFeedback.setImageDrawable(getResources().getDrawable(R.drawable.leight));
				timeFourFeedback.setImageDrawable(getResources().getDrawable(R.drawable.afour));
			    timeTwoFeedback.setImageDrawable(getResources().getDrawable(R.drawable.atwo));
			    timeOneFeedback.setImageDrawable(getResources().getDrawable(R.drawable.aone));
				break;
			case 4:
				timeEightFeedback.setImageDrawable(getResources().getDrawable(R.drawable.aeight));
				timeFourFeedback.setImageDrawable(getResources().getDrawable(R.drawable.afour));
			    timeTwoFeedback.setImageDrawable(getResources().getDrawable(R.drawable.atwo));
			    timeOneFeedback.setImageDrawable(getResources().getDrawable(R.drawable.aone));
				break;
			}
		}
		
	}
	
	
	
	/** 各个UI的亮或灭，收指令后会更换UI，尤其是需要更新收到的风速档位图标 **/
	private void update_all_ui() {
		
		// Any value other than 1, including an unexpected one from a status reply, is stored as 0
		// and shows the off layout.
		if(1!=b8PipeONorOff){
			  b8PipeONorOff = 0;
				b8xmlTitle.setVisibility(View.VISIBLE);
	    		b8powerOff.setVisibility(View.GONE);
	    		powerBelow.setVisibility(View.GONE);
				b8xmlTwo.setVisibility(View.GONE);
				b8xmlThree.setVisibility(View.GONE);
				b8wait.setVisibility(View.VISIBLE);
		}
		else{
			// With power on, the PM digits are always redrawn. Lock, fan, mode and filter are
			// redrawn only while the light flag is 1. With the light off, all_destroy dims the
			// mode, time and fan icons and the lock icon keeps its last image.
			b8xmlTitle.setVisibility(View.VISIBLE);
    		b8powerOff.setVisibility(View.VISIBLE);
    		powerBelow.setVisibility(View.VISIBLE);
    		b8xmlTwo.setVisibility(View.VISIBLE);
    		b8xmlThree.setVisibility(View.VISIBLE);
    		b8wait.setVisibility(View.GONE);
			updatePm((b8PipePm));
			if (b8PipeLedlight == 1) {//灯，1亮
				lightFeedback.setImageDrawable(getResources().getDrawable(
						R.drawable.llight));
	
				//童锁
				if (b8PipeLock == 1){
					Log.e(TAG, "@@@@@@@@@@0001");
				b8_lock.setImageDrawable(getResources().getDrawable(
						R.drawable.lock_on));} else {
							Log.e(TAG, "@@@@@@@@@@222222");
				b8_lock.setImageDrawable(getResources().getDrawable(
						R.drawable.lock_off));}
				
				// Sets the click counter one below the reported speed so the next tap moves up one
				// level. Speed 0 maps to 5, which the next tap wraps to 0. A speed outside 0..5
				// leaves the counter unchanged.
				if (b8PipeWind == 1) { //风速档  b8PipeWind 值可能是1，2， 3， 4， 5，  0  亮对应的风档
					windClickNum=0;
		        } else if (b8PipeWind == 2) {
		        	windClickNum=1;
		        } else if (b8PipeWind == 3) {
		        	windClickNum=2;
		        } else if (b8PipeWind == 4) {
		        	windClickNum=3;
		        }else if (b8PipeWind == 5) {
		        	windClickNum=4;
		        }else if (b8PipeWind == 0) {
		        	windClickNum=5;
		        }else  {
		        	Log.e(TAG, "返回档位数据有误");
		        }	
				
				/*****风格*******/
	            switch (b8PipeAuto) {
	            case 0://手动
	            	b8_styeSleep.setImageDrawable(getResources().getDrawable(R.drawable.asleep));
	    			b8_styePen.setImageDrawable(getResources().getDrawable(R.drawable.apen));
	    			b8_styewait.setImageDrawable(getResources().getDrawable(R.drawable.await));
	    			b8_styeSmart.setImageDrawable(getResources().getDrawable(R.drawable.asmart));
	    			update_wind_ui(b8PipeWind);//update_wind_ui是对应的收到的风速信息就变化风速图标
	    			update_time_ui(timeClickNum);
	                break;
	            case 1://智能
	        		styelClickNum=0;
                	b8_styeSleep.setImageDrawable(getResources().getDrawable(R.drawable.asleep));
        			b8_styePen.setImageDrawable(getResources().getDrawable(R.drawable.apen));
        			b8_styewait.setImageDrawable(getResources().getDrawable(R.drawable.await));
        			b8_styeSmart.setImageDrawable(getResources().getDrawable(R.drawable.lsmart));
        			update_auto_wind_ui(b8PipeWind);
        			update_time_ui(timeClickNum);
    				Log.e(TAG,"=======>收到4|"+b8PipeAuto+" |"+b8PipeWind);
	            	break;
	            case 2:
	            	
	            	sleepCloseOther();
	            	styelClickNum=1;
	            	Log.e(TAG,"=======》收到4|"+b8PipeAuto+" |0");
	            	
	                break;
	            case 3:
	            	penCloseOther();
	            	update_time_ui(timeClickNum);
	            	styelClickNum=2;
	            	Log.e(TAG,"=======》》收到4|"+b8PipeAuto+" |0");
					break;
	            case 4:
	            	waitCloseOther();
	            	styelClickNum=3;
	            	Log.e(TAG,"======》》》收到4|"+b8PipeAuto+" |0");
	            	break;
	            default:
	            	break;
	            }	
			/********* 过滤网 ***********/   
				if(b8PipeFilter>=0&&b8PipeFilter<=100){
					update_filter_mesh_ui(b8PipeFilter);
				}else{
					 Toast.makeText(getActivity(),"过滤网返回数据格式有误", Toast.LENGTH_SHORT).show();
				}

			} else {
				lightFeedback.setImageDrawable(getResources().getDrawable(
						R.drawable.alight));
				this.all_destroy();
			}
		}

	}
	/**  所有设备全关演变 ***/
	private void all_destroy() {
		
		// Dims every mode, time and fan icon, and leaves the lock, light, filter and PM views as
		// they were.
		b8_styeSleep.setImageDrawable(getResources().getDrawable(R.drawable.asleep));
		b8_styePen.setImageDrawable(getResources().getDrawable(R.drawable.apen));
		b8_styewait.setImageDrawable(getResources().getDrawable(R.drawable.await));
		b8_styeSmart.setImageDrawable(getResources().getDrawable(R.drawable.asmart));
		
		timeEightFeedback.setImageDrawable(getResources().getDrawable(R.drawable.aeight));
		timeFourFeedback.setImageDrawable(getResources().getDrawable(R.drawable.afour));
	    timeTwoFeedback.setImageDrawable(getResources().getDrawable(R.drawable.atwo));
	    timeOneFeedback.setImageDrawable(getResources().getDrawable(R.drawable.aone));
	    
	    windStaticFeedback.setImageDrawable(getResources().getDrawable(R.drawable.astatic));
	    windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.alow));
	    windCentreFeedback.setImageDrawable(getResources().getDrawable(R.drawable.acentre));
	    windHighFeedback.setImageDrawable(getResources().getDrawable(R.drawable.ahigh));
	    windPenFeedback.setImageDrawable(getResources().getDrawable(R.drawable.xapen));
	}
	/** 自动模式的收指令后风档对应的变化对应  **/
	private void update_auto_wind_ui(int windLevel) {
		
		// Same icon sets as update_wind_ui, except that speed 0 dims all five, so in smart mode
		// speeds 0 and 1 look different.
		switch (windLevel) {
		case 0:
			windStaticFeedback.setImageDrawable(getResources().getDrawable(R.drawable.astatic));
			windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.alow));
			windCentreFeedback.setImageDrawable(getResources().getDrawable(R.drawable.acentre));
		    windHighFeedback.setImageDrawable(getResources().getDrawable(R.drawable.ahigh));
		    windPenFeedback.setImageDrawable(getResources().getDrawable(R.drawable.xapen));
			break;
		case 1:
			windStaticFeedback.setImageDrawable(getResources().getDrawable(R.drawable.lstatic));
			windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.alow));
		    windCentreFeedback.setImageDrawable(getResources().getDrawable(R.drawable.acentre));
		    windHighFeedback.setImageDrawable(getResources().getDrawable(R.drawable.ahigh));
		    windPenFeedback.setImageDrawable(getResources().getDrawable(R.drawable.xapen));
			break;
		case 2:
			windStaticFeedback.setImageDrawable(getResources().getDrawable(R.drawable.astatic));
			windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.llow));
		    windCentreFeedback.setImageDrawable(getResources().getDrawable(R.drawable.acentre));
		    windHighFeedback.setImageDrawable(getResources().getDrawable(R.drawable.ahigh));
		    windPenFeedback.setImageDrawable(getResources().getDrawable(R.drawable.xapen));
			break;
		case 3:
			windStaticFeedback.setImageDrawable(getResources().getDrawable(R.drawable.astatic));
			windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.alow));
			windCentreFeedback.setImageDrawable(getResources().getDrawable(R.drawable.lcentre));
		    windHighFeedback.setImageDrawable(getResources().getDrawable(R.drawable.ahigh));
		    windPenFeedback.setImageDrawable(getResources().getDrawable(R.drawable.xapen));
			break;
		case 4:
			windStaticFeedback.setImageDrawable(getResources().getDrawable(R.drawable.astatic));
			windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.alow));
			windCentreFeedback.setImageDrawable(getResources().getDrawable(R.drawable.acentre));
		    windHighFeedback.setImageDrawable(getResources().getDrawable(R.drawable.lhigh));
		    windPenFeedback.setImageDrawable(getResources().getDrawable(R.drawable.xapen));
			break;
		case 5:
			windStaticFeedback.setImageDrawable(getResources().getDrawable(R.drawable.astatic));
			windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.alow));
			windCentreFeedback.setImageDrawable(getResources().getDrawable(R.drawable.acentre));
		    windHighFeedback.setImageDrawable(getResources().getDrawable(R.drawable.ahigh));
		    windPenFeedback.setImageDrawable(getResources().getDrawable(R.drawable.xlpen));
			break;
		}
	
	}
	

	/** 等待模式的图片，其他全灭 **/
	private void waitCloseOther() {
		 // Unlike the sleep and pen variants, this also sets the light icon to its lit image. All
		 // fan and time icons are dimmed, and only the wait mode icon is lit.
		 lightFeedback.setImageDrawable(getResources().getDrawable(
					R.drawable.llight));
		 
		 windStaticFeedback.setImageDrawable(getResources().getDrawable(R.drawable.astatic));
		    windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.alow));
		    windCentreFeedback.setImageDrawable(getResources().getDrawable(R.drawable.acentre));
		    windHighFeedback.setImageDrawable(getResources().getDrawable(R.drawable.ahigh));
		    windPenFeedback.setImageDrawable(getResources().getDrawable(R.drawable.xapen));
		    
		    timeEightFeedback.setImageDrawable(getResources().getDrawable(R.drawable.aeight));
			timeFourFeedback.setImageDrawable(getResources().getDrawable(R.drawable.afour));
		    timeTwoFeedback.setImageDrawable(getResources().getDrawable(R.drawable.atwo));
		    timeOneFeedback.setImageDrawable(getResources().getDrawable(R.drawable.aone));
		    
		    b8_styeSmart.setImageDrawable(getResources().getDrawable(R.drawable.asmart));
			b8_styeSleep.setImageDrawable(getResources().getDrawable(R.drawable.asleep));
			b8_styePen.setImageDrawable(getResources().getDrawable(R.drawable.apen));
			b8_styewait.setImageDrawable(getResources().getDrawable(R.drawable.lwait));
	}

	private void penCloseOther() {//pen模式的图片，其他全灭
		 // Lights the pen fan icon together with the pen mode icon. Time icons are dimmed here,
		 // but both callers redraw them right after with update_time_ui.
		 windStaticFeedback.setImageDrawable(getResources().getDrawable(R.drawable.astatic));
		    windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.alow));
		    windCentreFeedback.setImageDrawable(getResources().getDrawable(R.drawable.acentre));
		    windHighFeedback.setImageDrawable(getResources().getDrawable(R.drawable.ahigh));
		    windPenFeedback.setImageDrawable(getResources().getDrawable(R.drawable.xlpen));
		    
		    timeEightFeedback.setImageDrawable(getResources().getDrawable(R.drawable.aeight));
			timeFourFeedback.setImageDrawable(getResources().getDrawable(R.drawable.afour));
		    timeTwoFeedback.setImageDrawable(getResources().getDrawable(R.drawable.atwo));
		    timeOneFeedback.setImageDrawable(getResources().getDrawable(R.drawable.aone));
		    
		    b8_styeSmart.setImageDrawable(getResources().getDrawable(R.drawable.asmart));
			b8_styeSleep.setImageDrawable(getResources().getDrawable(R.drawable.asleep));
			b8_styePen.setImageDrawable(getResources().getDrawable(R.drawable.lpen));
			b8_styewait.setImageDrawable(getResources().getDrawable(R.drawable.await));
	}
	
	private void sleepCloseOther() {//睡眠模式的图片，其他全灭
		 // Dims all fan and time icons and lights only the sleep mode icon. Neither caller redraws
		 // the time icons afterwards.
		 windStaticFeedback.setImageDrawable(getResources().getDrawable(R.drawable.astatic));
		    windLowFeedback.setImageDrawable(getResources().getDrawable(R.drawable.alow));
		    windCentreFeedback.setImageDrawable(getResources().getDrawable(R.drawable.acentre));
		    windHighFeedback.setImageDrawable(getResources().getDrawable(R.drawable.ahigh));
		    windPenFeedback.setImageDrawable(getResources().getDrawable(R.drawable.xapen));
		    
		    timeEightFeedback.setImageDrawable(getResources().getDrawable(R.drawable.aeight));
			timeFourFeedback.setImageDrawable(getResources().getDrawable(R.drawable.afour));
		    timeTwoFeedback.setImageDrawable(getResources().getDrawable(R.drawable.atwo));
		    timeOneFeedback.setImageDrawable(getResources().getDrawable(R.drawable.aone));
		    
		    b8_styeSmart.setImageDrawable(getResources().getDrawable(R.drawable.asmart));
			b8_styeSleep.setImageDrawable(getResources().getDrawable(R.drawable.lsleep));
			b8_styePen.setImageDrawable(getResources().getDrawable(R.drawable.apen));
			b8_styewait.setImageDrawable(getResources().getDrawable(R.drawable.await));
	}
	
	/** pm 2.5   取整，各个位置ABC,值在0-9范围内变化的 **/
	private void updatePm(int temp) {
		// Splits the value into hundreds, tens and units. Worked: 256 gives bai 2, shi 25-20=5 and
		// ge 256-200-50=6; 47 gives 0, 4 and 7. From 1000 upward bai exceeds 9, and a negative
		// value ends up in ge; either way that digit falls to the default image.
		int ge = 0;
		int shi = 0;
		int bai = 0;
		if (temp > 99) {
			bai = temp / 100;
			shi = temp / 10 - bai * 10;
			ge = temp - bai * 100 - shi * 10;
		}
		if (temp < 100 && temp >= 10) {
			shi = temp / 10;
			ge = temp - shi * 10;
		}
		if (temp < 10) {
			ge = temp;
		}

		Log.e(TAG, "PM A=" + bai + ",B=" + shi + ",C=" + ge);
		// Each digit picks one of ten images from the shared b8_all_b set, and anything outside
		// 0..9 shows the 0 image.
		switch (bai) {
		case 0:
			b8PmBai.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b0));
			break;
		case 1:
			b8PmBai.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b1));
			break;
		case 2:
			b8PmBai.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b2));
			break;
		case 3:
			b8PmBai.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b3));
			break;
		case 4:
			b8PmBai.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b4));
			break;
		case 5:
			b8PmBai.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b5));
			break;
		case 6:
			b8PmBai.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b6));
			break;
		case 7:
			b8PmBai.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b7));
			break;
		case 8:
			b8PmBai.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b8));
			break;
		case 9:
			b8PmBai.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b9));
			break;
		default:
			b8PmBai.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b0));
			break;
		}
		switch (shi) {
		case 0:
			b8PmShi.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b0));
			break;
		case 1:
			b8PmShi.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b1));
			break;
		case 2:
			b8PmShi.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b2));
			break;
		case 3:
			b8PmShi.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b3));
			break;
		case 4:
			b8PmShi.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b4));
			break;
		case 5:
			b8PmShi.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b5));
			break;
		case 6:
			b8PmShi.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b6));
			break;
		case 7:
			b8PmShi.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b7));
			break;
		case 8:
			b8PmShi.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b8));
			break;
		case 9:
			b8PmShi.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b9));
			break;
		default:
			b8PmShi.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b0));
			break;
		}
		switch (ge) {
		case 0:
			b8PmGe.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b0));
			break;
		case 1:
			b8PmGe.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b1));
			break;
		case 2:
			b8PmGe.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b2));
			break;
		case 3:
			b8PmGe.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b3));
			break;
		case 4:
			b8PmGe.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b4));
			break;
		case 5:
			b8PmGe.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b5));
			break;
		case 6:
			b8PmGe.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b6));
			break;
		case 7:
			b8PmGe.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b7));
			break;
		case 8:
			b8PmGe.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b8));
			break;
		case 9:
			b8PmGe.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b9));
			break;
		default:
			b8PmGe.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_all_b0));
			break;
		}

	}
	
	/** 依据收到信息变化过滤网图片 **/
	private void update_filter_mesh_ui(int filterValue) {
		
		// Buckets the value in steps of ten, one image per range. Exactly one branch matches for
		// each value in 0..100, the only range update_all_ui passes in.
		if (filterValue==100) {
			b8_lifter
			.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter100));
		}
		if ((filterValue >= 90)&&(filterValue < 100)) {
			b8_lifter
			.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter90));
		}
		if ((filterValue >= 80)&&(filterValue < 90)) {
			b8_lifter
			.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter80));
		}
		if ((filterValue>= 70)&&(filterValue < 80)) {
			b8_lifter
			.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter70));
		}
		if ((filterValue >= 60)&&(filterValue< 70)) {
			b8_lifter
			.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter60));
		}
		if ((filterValue>= 50)&&(filterValue < 60)) {
			b8_lifter
			.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter50));
		}
		if ((filterValue >= 40)&&(filterValue< 50)) {
			b8_lifter
			.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter40));
		}
		if ((filterValue>= 30)&&(filterValue < 40)) {
			b8_lifter
			.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter30));
		}
		if ((filterValue>= 20)&&(filterValue< 30)) {
			b8_lifter
			.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter20));
		}
		if ((filterValue>= 10)&&(filterValue < 20)) {
			b8_lifter
			.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter10));
		}
		// Below 10 the replace-filter image is shown, and a toast appears on every redraw that
		// sees such a value, including each status reply while the light flag is 1.
		if ((filterValue>= 0)&&(filterValue< 10)) {
			b8_lifter
			.setImageDrawable(getResources().getDrawable(
					R.drawable.b8_filter_change));
			b8ContorfrgToast("请更换过滤器");
		}
	}
	
	private void b8ContorfrgToast(String str) {
		// Uses the context saved in onCreateView; the Toast is stored in a field but is only shown
		// here.
		b8ctrfrgTs= Toast.makeText(b8cfContext, str, 3);
		b8ctrfrgTs.show();
	}
	
	@Override
    public void onResume() {
    	super.onResume();
    	// Posting without a delay queries status as soon as the screen resumes, and each run then
    	// chains the next one. A pending run is removed first, so a pause without a stop leaves one.
    	b8handler.removeCallbacks(b8Check);
    	b8handler.post(b8Check);
    }
	
	 @Override
	    public void onStop() {
	    	super.onStop();
	    	// Stops the polling loop once the screen is no longer visible; onResume starts it
	    	// again.
	    	b8handler.removeCallbacks(b8Check);
	    }

	    @Override
	    public void onDestroyView() {
	    	super.onDestroyView();
	    	// Removes the loop again when the view is torn down, because b8Check reaches the host
	    	// activity through getActivity.
	    	b8handler.removeCallbacks(b8Check);
	    }
	    @Override
	    public void onDestroy() {
	    	super.onDestroy();
	    	
	    }
}
