/*
 * Builds a settings screen in which every control takes its starting state from CustomConfUtil and
 * writes each change straight back under a fixed key, so the fragment keeps no setting in its own
 * fields. onCreateView inflates the layout and then wires one section after another: radio pairs
 * for connection type, immediate start and starting the connection from the vehicle side; text
 * fields for the audio stream type and the USB click duration; spinners whose positions are stored
 * as ints; and a tappable label that records or clears the ids of attached USB devices. Some
 * handlers also pass the change on, by restarting ConnectManager's threads, setting
 * AudioTrackManagerDualNormal.MEDIATTSSET, calling fullScreen or resetting FeatureConfigManager.
 * The back arrow and onBackPressed both return to MainFragment.
 */
package com.baidu.carlifevehicle.fragment;

import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.carlifevehicle.R;
import com.baidu.carlifevehicle.audioplayer.audiotrackmanager.AudioTrackManagerDualNormal;
import com.baidu.carlifevehicle.connect.AOAHostSetup;
import com.baidu.carlifevehicle.connect.ConnectManager;
import com.baidu.carlifevehicle.logic.FeatureConfigManager;
import com.baidu.carlifevehicle.util.CarlifeConfUtil;
import com.baidu.carlifevehicle.util.CustomConfUtil;
import com.baidu.carlifevehicle.util.LogUtil;
import com.baidu.carlifevehicle.util.ScreenUtil;
import com.ixnezo.carlifevehicle.application.MainApplication;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Setting页面
 */
public class SettingFragment extends BaseFragment {

    private static final String TAG = "SettingFragment";

    /**
     * One shared instance, created lazily by getInstance and then kept in this static field, so
     * each visit to the screen reuses the same fragment object.
     */
    private static SettingFragment settingFragment;

    /**
     * Creates the instance on the first call and returns the cached one afterwards. onCreateView
     * still rebuilds the whole view on each visit, so the controls show the stored values rather
     * than leftover widget state.
     */
    public static SettingFragment getInstance() {
        if (settingFragment == null) {
            settingFragment = new SettingFragment();
        }
        return settingFragment;
    }

    private ImageButton mBackBtn;
    private TextView mTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d(TAG, "onCreateView");
        // Inflated with a null parent. The result goes into BaseFragment's mContentView, every
        // findViewById below searches it, and it is the view returned at the end.
        mContentView = (ViewGroup)LayoutInflater.from(mActivity).inflate(R.layout.setting_main, null);
        mBackBtn = (ImageButton)mContentView.findViewById(R.id.ib_left);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through onBackPressed, so the on-screen button and the
                // system back key take the same path.
                onBackPressed();
            }
        });
        mTitle = (TextView)mContentView.findViewById(R.id.tv_title);
        // The title is set from a fixed escaped string, not from a string resource.
        mTitle.setText("\u8bbe\u7f6e");

        //连接方式
        RadioButton connection_usb_aoa = (RadioButton) mContentView.findViewById(R.id.connection_usb_aoa);
        RadioButton connection_wifi = (RadioButton) mContentView.findViewById(R.id.connection_wifi);
        // USB is checked only when the iPhone key is -1 and the Android key is 1, and Wi-Fi only
        // for the opposite pair. Any other combination, including both keys unset at their -1
        // default, leaves both buttons as the layout declares them.
        if ((CustomConfUtil.getInstance().getInt("CONNECT_TYPE_IPHONE", -1)==-1)
            && (CustomConfUtil.getInstance().getInt("CONNECT_TYPE_ANDROID", -1)==1)
                ) {
            connection_usb_aoa.setChecked(true);
            connection_wifi.setChecked(false);
        } else if ((CustomConfUtil.getInstance().getInt("CONNECT_TYPE_IPHONE", -1)==1)
                && (CustomConfUtil.getInstance().getInt("CONNECT_TYPE_ANDROID", -1)==-1)
                ) {
                connection_usb_aoa.setChecked(false);
                connection_wifi.setChecked(true);
        }
        connection_usb_aoa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both keys are written so that the stored pair matches the USB branch of the
                // check above the next time the screen is built.
                CustomConfUtil.getInstance().putInt("CONNECT_TYPE_IPHONE", -1);
                CustomConfUtil.getInstance().putInt("CONNECT_TYPE_ANDROID", 1);
                // The keys are stored before the threads are stopped and started again, so any
                // read of them by the restarted connect thread already sees the new type.
                ConnectManager.getInstance().stopAllConnectThread();
                ConnectManager.getInstance().startConnectThread();
            }
        });
        connection_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the USB handler: the iPhone key becomes 1 and the Android key -1,
                // which is the pair the Wi-Fi branch tests for.
                CustomConfUtil.getInstance().putInt("CONNECT_TYPE_IPHONE", 1);
                CustomConfUtil.getInstance().putInt("CONNECT_TYPE_ANDROID", -1);
                ConnectManager.getInstance().stopAllConnectThread();
                ConnectManager.getInstance().startConnectThread();
            }
        });

        //立即启动
        RadioButton starting_yes = (RadioButton) mContentView.findViewById(R.id.starting_yes);
        RadioButton starting_no = (RadioButton) mContentView.findViewById(R.id.starting_no);
        // The default is false, so a missing key checks the "no" button. Both buttons are set in
        // each branch, so exactly one is checked whatever the layout declares.
        if (CustomConfUtil.getInstance().getBoolean("STARTING", false)) {
            starting_yes.setChecked(true);
            starting_no.setChecked(false);
        } else {
            starting_yes.setChecked(false);
            starting_no.setChecked(true);
        }
        // Each click only stores the flag; nothing else is told of the change here, so the value
        // takes effect wherever it is next read.
        starting_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomConfUtil.getInstance().putBoolean("STARTING",true);
            }
        });
        starting_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomConfUtil.getInstance().putBoolean("STARTING",false);
            }
        });

        //从车机端发起连接
        RadioButton pullupvehicle_yes = (RadioButton) mContentView.findViewById(R.id.pullupvehicle_yes);
        RadioButton pullupvehicle_no = (RadioButton) mContentView.findViewById(R.id.pullupvehicle_no);
        // Same pattern as STARTING: an absent key checks the "no" button, and clicks only store
        // the boolean.
        if (CustomConfUtil.getInstance().getBoolean("PULL_UP_VEHICLE", false)) {
            pullupvehicle_yes.setChecked(true);
            pullupvehicle_no.setChecked(false);
        } else {
            pullupvehicle_yes.setChecked(false);
            pullupvehicle_no.setChecked(true);
        }
        pullupvehicle_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomConfUtil.getInstance().putBoolean("PULL_UP_VEHICLE",true);
            }
        });
        pullupvehicle_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomConfUtil.getInstance().putBoolean("PULL_UP_VEHICLE",false);
            }
        });

        //媒体音通道
        EditText tts_channel_edit = (EditText) mContentView.findViewById(R.id.tts_channel_edit);
        // A stored custom value wins; otherwise the AUDIO_TRACK_STREAM_TYPE entry of
        // CarlifeConfUtil's propertyMap is shown, so the field displays the value in effect before
        // any edit.
        String value =
                CustomConfUtil.getInstance().getString("AUDIO_TRACK_STREAM_TYPE"
                        , CarlifeConfUtil.getInstance().propertyMap.get("AUDIO_TRACK_STREAM_TYPE"));
        // The text is set before the watcher is added, so loading the field does not write the
        // value back.
        tts_channel_edit.setText(value);
        tts_channel_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit is saved at once. Non-empty text is stored as typed, with no check
                // that it is a number, and a cleared field stores null instead of the empty
                // string.
                if(editable!=null&&!editable.toString().equals("")) {
                    CustomConfUtil.getInstance().putString("AUDIO_TRACK_STREAM_TYPE", editable.toString());
                } else {
                    CustomConfUtil.getInstance().putString("AUDIO_TRACK_STREAM_TYPE", null);
                }
            }
        });

        //媒体音播报共存
        Spinner sp_mediatts_set = (Spinner) mContentView.findViewById(R.id.media_tts_set);
        // The stored value is the index in this array, not a percentage. Index 0 is the first
        // label and 1 to 11 stand for 0% to 100% in steps of ten, so picking 30% stores 4.
        // Reordering the entries changes what saved values mean.
        String[] mItems = {"\u4e0d\u4f7f\u7528","0%","10%","20%","30%","40%","50%","60%","70%","80%","90%","100%"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.diy_spinner_item, mItems);
        adapter.setDropDownViewResource(R.layout.diy_spinner_dropdown_item);
        sp_mediatts_set.setAdapter(adapter);
        // Default 0 selects the first entry when nothing is stored.
        int media_tts_set = CustomConfUtil.getInstance().getInt("MEDIA_TTS_SET", 0);
        sp_mediatts_set.setSelection(media_tts_set, true);
        sp_mediatts_set.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Besides being stored, the position goes into the static
                // AudioTrackManagerDualNormal.MEDIATTSSET, so the audio code sees it without
                // reading the config again.
                CustomConfUtil.getInstance().putInt("MEDIA_TTS_SET", position);
                AudioTrackManagerDualNormal.MEDIATTSSET = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //工具栏
        Spinner sp_toolbar_set = (Spinner) mContentView.findViewById(R.id.toolbar_set);
        try {
            // Spinner's private mPopup field is read by reflection only to set the dropdown
            // height. If the field is missing, not accessible or not a ListPopupWindow, the
            // exception is caught and the spinner keeps its default height.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow toolbarPopup = (ListPopupWindow) popup.get(sp_toolbar_set);
            // ListPopupWindow.setHeight takes pixels, so screens above 240 dpi get 280 pixels and
            // the rest get 154.
            if(ScreenUtil.getInstance().getDPI()>240) {
                toolbarPopup.setHeight(280);
            } else {
                toolbarPopup.setHeight(154);
            }
        }
        catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException |
                IllegalAccessException e) {
            e.printStackTrace();
        }
        // Nine entries, so the stored TOOLBAR_SET lies between 0 and 8.
        String[] mItems_toolbar = {"\u5bfc\u822a\u680f\u9690\u85cf1", "\u5bfc\u822a\u680f\u663e\u793a1",
                "\u5bfc\u822a\u680f\u9690\u85cf2", "\u5bfc\u822a\u680f\u663e\u793a2",
                "\u6c89\u6d78\u5f0f\u5168\u5c4f","\u9690\u85cf\u72b6\u6001\u680f"
                ,"\u9690\u85cf\u5bfc\u822a\u680f","\u8f7b\u89e6\u6062\u590d","\u7cfb\u7edf\u9ed8\u8ba4"};
        ArrayAdapter<String> adapter_toolbar = new ArrayAdapter<String>(mContext, R.layout.diy_spinner_item, mItems_toolbar);
        adapter_toolbar.setDropDownViewResource(R.layout.diy_spinner_dropdown_item);
        sp_toolbar_set.setAdapter(adapter_toolbar);
        // The media_tts_set variable is reused for the toolbar value; its default of 1 selects the
        // second entry.
        media_tts_set = CustomConfUtil.getInstance().getInt("TOOLBAR_SET", 1);
        sp_toolbar_set.setSelection(media_tts_set, true);
        sp_toolbar_set.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // fullScreen on the main activity runs after the position is stored, so any read
                // of TOOLBAR_SET it makes already sees the new choice.
                CustomConfUtil.getInstance().putInt("TOOLBAR_SET", position);
                getMainActivity().fullScreen();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //话筒选择
        Spinner sp_mic_select = (Spinner) mContentView.findViewById(R.id.mic_select);
        String[] mItems_mic = {"\u8f66\u8f7d\u9ea6\u514b\u98ce","\u624b\u673a\u9ea6\u514b\u98ce","\u4e0d\u652f\u6301"};
        ArrayAdapter<String> adapter_mic = new ArrayAdapter<String>(mContext, R.layout.diy_spinner_item, mItems_mic);
        adapter_mic.setDropDownViewResource(R.layout.diy_spinner_dropdown_item);
        sp_mic_select.setAdapter(adapter_mic);
        // The default is parsed from the VOICE_MIC property with Integer.valueOf. Java evaluates
        // that argument before getInt runs, so the property is parsed even when a custom value is
        // stored.
        int voice_mic =
                CustomConfUtil.getInstance().getInt("VOICE_MIC"
                        , Integer.valueOf(CarlifeConfUtil.getInstance().propertyMap.get("VOICE_MIC")));
        // Three entries, so positions 0 to 2 are the values stored for VOICE_MIC.
        sp_mic_select.setSelection(voice_mic,true);
        sp_mic_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                CustomConfUtil.getInstance().putInt("VOICE_MIC", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //音频传输方式
        Spinner sp_ypcsfs_select = (Spinner) mContentView.findViewById(R.id.ypcsfs_select);
        String[] mItems_ypcsfs = {"\u4e92\u8054\u901a\u9053","\u84dd\u7259\u901a\u9053"};
        ArrayAdapter<String> adapter_ypcsfs = new ArrayAdapter<String>(mContext, R.layout.diy_spinner_item, mItems_ypcsfs);
        adapter_ypcsfs.setDropDownViewResource(R.layout.diy_spinner_dropdown_item);
        sp_ypcsfs_select.setAdapter(adapter_ypcsfs);
        // Same eager parse of the property default as for VOICE_MIC; the two entries make 0 and 1
        // the stored values.
        int ypcsfs =
                CustomConfUtil.getInstance().getInt("AUDIO_TRANSMISSION_MODE"
                        , Integer.valueOf(CarlifeConfUtil.getInstance().propertyMap.get("AUDIO_TRANSMISSION_MODE")));
        sp_ypcsfs_select.setSelection(ypcsfs,true);
        sp_ypcsfs_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                CustomConfUtil.getInstance().putInt("AUDIO_TRANSMISSION_MODE", position);
                // resetCustomFeature is called after the write, so whatever it reads from
                // CustomConfUtil already holds the new mode.
                FeatureConfigManager.getInstance().resetCustomFeature();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //帧率选择
        Spinner sp_rate_set = (Spinner) mContentView.findViewById(R.id.rate_set);
        String[] mItems_rate = {"\u81ea\u9002\u5e94","30","60"};
        ArrayAdapter<String> adapter_rate = new ArrayAdapter<String>(mContext, R.layout.diy_spinner_item, mItems_rate);
        adapter_rate.setDropDownViewResource(R.layout.diy_spinner_dropdown_item);
        sp_rate_set.setAdapter(adapter_rate);
        // FRAME_RATE holds the rate itself (0, 30 or 60), not a position, so it is turned into an
        // index: 0 stays 0, 30 becomes 1 and 60 becomes 2.
        int rate = CustomConfUtil.getInstance().getInt("FRAME_RATE", 0);
        if (rate == 0) {
            rate = 0;
        } else if (rate == 30){
            rate = 1;
        } else if (rate == 60){
            rate = 2;
        }
        sp_rate_set.setSelection(rate, true);
        sp_rate_set.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The reverse mapping: position 0 stores 0, position 1 stores 30 and position 2
                // stores 60, so a round trip through the spinner keeps the same rate.
                if (position == 0) {
                    CustomConfUtil.getInstance().putInt("FRAME_RATE", 0);
                } else if (position == 1){
                    CustomConfUtil.getInstance().putInt("FRAME_RATE", 30);
                } else if (position == 2) {
                    CustomConfUtil.getInstance().putInt("FRAME_RATE", 60);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //返回键功能
        Spinner sp_backbuttonset_set = (Spinner) mContentView.findViewById(R.id.backbutton_set);
        String[] mItems_backbuttonset = {"\u8fd4\u56de\u684c\u9762","\u9000\u51fa\u5e94\u7528"};
        ArrayAdapter<String> adapter_backbuttonset = new ArrayAdapter<String>(mContext, R.layout.diy_spinner_item, mItems_backbuttonset);
        adapter_backbuttonset.setDropDownViewResource(R.layout.diy_spinner_dropdown_item);
        sp_backbuttonset_set.setAdapter(adapter_backbuttonset);
        int backbuttonset =
                CustomConfUtil.getInstance().getInt("BACKBUTTONSET"
                        ,0);
        // Two entries with a default of 0, so an absent key selects the first.
        sp_backbuttonset_set.setSelection(backbuttonset,true);
        sp_backbuttonset_set.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                CustomConfUtil.getInstance().putInt("BACKBUTTONSET", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //USB双屏互联黑名单
        TextView button_usbsbhl = (TextView) mContentView.findViewById(R.id.button_usbsbhl);
        // Both ids are read here for the label, and again by each click, so a second tap undoes the
        // first and the label follows.
        final String usbsbhlpid = CustomConfUtil.getInstance().getString("USBSBHLPID","");
        final String usbsbhlvid = CustomConfUtil.getInstance().getString("USBSBHLVID","");
        // The first label is used only when both ids are empty; if either one is set, the second
        // label is shown.
        if(usbsbhlpid.equals("")&&usbsbhlvid.equals("")) {
            button_usbsbhl.setText("\u5ffd\u7565\u63d2\u5165\u7684\u8bbe\u5907");
        } else {
            button_usbsbhl.setText("\u53d6\u6d88\u5ffd\u7565");
        }
        // The text just set is read back so that the underline spans its whole length.
        String want_str = button_usbsbhl.getText().toString(); //给TextView加下划线的地方
        SpannableString sp = new SpannableString(want_str);
        sp.setSpan(new UnderlineSpan(), 0, want_str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        button_usbsbhl.setText(sp);
        button_usbsbhl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CustomConfUtil.getInstance().getString("USBSBHLPID","").equals("")&&CustomConfUtil.getInstance().getString("USBSBHLVID","").equals("")) {
                    // getDeviceList gives the devices attached at the moment of the tap, taken
                    // from the UsbManager held by AOAHostSetup.
                    HashMap<String, UsbDevice> deviceMap = AOAHostSetup.getInstance().mUsbManager.getDeviceList();
                    Iterator<String> iterator = deviceMap.keySet().iterator();
                    // With no device attached nothing is stored and the label is unchanged, so the
                    // next tap runs this check again.
                    if(deviceMap.size() == 0) {
                        Toast.makeText(MainApplication.instance, "\u6ca1\u6709USB\u8bbe\u5907\u63a5\u5165,\u65e0\u9700\u5ffd\u7565", Toast.LENGTH_SHORT).show();
                    } else {
                        // Each device appends its id and a comma: two devices with product ids 100
                        // and 200 give "100,200,". Vendor ids are built in the same loop, so the
                        // nth entries of both strings belong to the same device, in the map's key
                        // order.
                        String usbsbhlpid_temp = "";
                        String usbsbhlvid_temp = "";
                        while (iterator.hasNext()) {
                            UsbDevice usbDevice = deviceMap.get(iterator.next());
                            usbsbhlpid_temp += String.valueOf(usbDevice.getProductId()) + ",";
                            usbsbhlvid_temp += String.valueOf(usbDevice.getVendorId()) + ",";
                        }
                        // After at least one device both strings are non-empty, so the next tap
                        // takes the branch that removes them.
                        CustomConfUtil.getInstance().putString("USBSBHLVID", usbsbhlvid_temp);
                        CustomConfUtil.getInstance().putString("USBSBHLPID", usbsbhlpid_temp);
                        // The toast shows how many devices were recorded, taken from the map's
                        // size.
                        Toast.makeText(MainApplication.instance, "\u6709" + deviceMap.size() + "\u4e2aUSB\u8bbe\u5907\u63a5\u5165,\u6210\u529f\u5ffd\u7565", Toast.LENGTH_SHORT).show();
                        ((TextView) view).setText("\u53d6\u6d88\u5ffd\u7565");
                    }
                } else {
                    // Removing the keys rather than writing "" keeps the empty-string default of
                    // the getString calls in effect.
                    CustomConfUtil.getInstance().remove("USBSBHLVID");
                    // Both keys go, so the check at the top of this handler and the label test
                    // above each see empty strings again.
                    CustomConfUtil.getInstance().remove("USBSBHLPID");
                    Toast.makeText(MainApplication.instance, "\u53d6\u6d88\u5ffd\u7565\u6210\u529f", Toast.LENGTH_SHORT).show();
                    ((TextView) view).setText("\u5ffd\u7565\u63d2\u5165\u7684\u8bbe\u5907");
                }

            }
        });
        //usb点击时长
        EditText usbclick_timeout_edit = (EditText) mContentView.findViewById(R.id.usbclick_timeout_edit);
        // The default is 1500 when nothing is stored; the number is shown as plain text in the
        // field.
        Long value_long = CustomConfUtil.getInstance().getLong("USB_AUTO_CLICK"
                , 1500L);
        usbclick_timeout_edit.setText(String.valueOf(value_long));
        // As with the stream type field, the watcher is added after setText, so the initial value
        // is not written back.
        usbclick_timeout_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text is parsed with Long.valueOf and stored as a long. A cleared field
                // removes the key, so later reads get their own default, 1500 in this screen.
                if(editable!=null&&!editable.toString().equals("")) {
                    CustomConfUtil.getInstance().putLong("USB_AUTO_CLICK", Long.valueOf(editable.toString()));
                } else {
                    CustomConfUtil.getInstance().remove("USB_AUTO_CLICK");
                }
            }
        });

        // The view returned is the one held in mContentView, with all the listeners above
        // attached.
        return mContentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d(TAG, "onDestroyView");
    }

    @Override
    public boolean onBackPressed() {
        // Switches to the shared MainFragment instance. True is returned even when
        // mFragmentManager is null, so the back press counts as handled either way.
        if (mFragmentManager != null) {
            mFragmentManager.showFragment(MainFragment.getInstance());
        }
        return true;
    }

}
