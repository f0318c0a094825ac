/*
 * Shows one card record passed in the intent under "detail", lets the user print a receipt for it
 * on the device's built-in printer, and for the "whk" and "isToday" types lets them request a
 * refund. The "type" extra picks which model class parseIntent reads and which of filmDetail,
 * whkDetail or whkCancelDetail fills the views. Those detail methods run from onResume, so the
 * screen is rebuilt each time the activity returns to the front. They also load the shared fields
 * that printBill writes onto the receipt. Printing needs the connect button pressed first, because
 * that is the only place iprinter is fetched and checked.
 */
package com.nortezo.aipbbs.business.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.newland.aidl.printer.AidlPrinter;
import com.newland.aidl.printer.AidlPrinterListener;
import com.nortezo.aipbbs.business.R;
import com.nortezo.aipbbs.business.model.FilmCardData;
import com.nortezo.aipbbs.business.model.WhkCarListData;
import com.nortezo.aipbbs.business.newland.DeviceService;
import com.nortezo.aipbbs.business.newland.SDKExecutors;
import com.nortezo.aipbbs.business.preference.Preference;
import com.nortezo.aipbbs.business.utils.DateUtils;
import com.nortezo.aipbbs.business.utils.LogUtil;
import com.nortezo.aipbbs.business.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import lphutils.TimeUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FilmDetailActivity extends AppCompatActivity {
    /**
     * Passed as the message type to showMessage when reading the printer status or printing
     * throws.
     */
    private static final int INDEX_PRINTER_STATE = 1;

    private static final int INDEX_PRINT = 2;
    /**
     * Written only by setConnectState; nothing shown here reads it.
     */
    private boolean isConnectDevice;
    /**
     * Scratch buffers for showMessage; both are reset to "" after every call, so each message
     * replaces the previous text.
     */
    private String newMessage = "";
    private String message = "";
    /**
     * Stays null until the connect button runs DeviceService.getPrinter(); getPrinterState and
     * printBill call it inside try blocks whose catch reports any exception through showMessage.
     */
    private AidlPrinter iprinter;
    /**
     * Created in connectDevice during onCreate and disconnected in onDestroy.
     */
    private DeviceService deviceService;
    @BindView(R.id.tv_file_title)
    TextView tvFileTitle;
    @BindView(R.id.tv_film_date)
    TextView tvFilmDate;
    @BindView(R.id.tv_film_state)
    TextView tvFilmState;
    @BindView(R.id.linear_film)
    LinearLayout linearFilm;
    @BindView(R.id.connectBtn)
    Button connectBtn;
    @BindView(R.id.printTip)
    TextView printTip;
    @BindView(R.id.printBtn)
    Button printBtn;
    @BindView(R.id.tv_card_number)
    TextView tvCardNumber;
    @BindView(R.id.tv_film_price)
    TextView tvFilmPrice;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.tv_add_date)
    TextView tvAddDate;
    @BindView(R.id.tv_valid_date)
    TextView tvValidDate;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_verify_date)
    TextView tvVerifyDate;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_id)
    TextView tvUserId;
    @BindView(R.id.rl_state)
    RelativeLayout rl_state;
    @BindView(R.id.rl_cel_price)
    RelativeLayout rl_cel_price;
    @BindView(R.id.rl_add_date)
    RelativeLayout rl_add_date;
    @BindView(R.id.rl_valid_date)
    RelativeLayout rl_valid_date;
    @BindView(R.id.rl_cel_return)
    RelativeLayout rl_cel_return;
    @BindView(R.id.rl_price)
    RelativeLayout rl_price;
    @BindView(R.id.tv_car)
    TextView tv_car;
    @BindView(R.id.tv_car2)
    TextView tv_car2;
    @BindView(R.id.tv_cel_price)
    TextView tv_cel_price;
    @BindView(R.id.tv_cel_return)
    TextView tv_cel_return;
    @BindView(R.id.tv_return_time)
    TextView tv_return_time;
    @BindView(R.id.view1)
    View view1;
    @BindView(R.id.view5)
    View view5;
    @BindView(R.id.view6)
    View view6;
    /**
     * parseIntent fills exactly one of filmCardData and whkCarListData, depending on the type; the
     * other stays null.
     */
    private FilmCardData filmCardData;
    private String type;
    private WhkCarListData whkCarListData;
    /**
     * Card number shared with printBill; the detail methods reload it from the model and then mask
     * it in place, so the receipt prints the masked form.
     */
    private String filmsn;
    private String filmdenomination;
    private String statcancel;
    private String statsave;
    private String canceltime;
    private String savetime;
    private String canceltimeDate;
    private String savetimeDate;
    private String youxiaoTime;
    private String hexiaoType;
    /**
     * Receipt "type" line, set in initActionBar; "whk" and "isToday" share the same label.
     */
    private String printType;
    private String member_name;
    private String member_id;
    /**
     * Record id sent as "id" in the refund request; it is loaded by each detail method, so
     * celReturn depends on initData having run.
     */
    private String orderId;
    private String celsurplus;
    // Set once celReturn succeeds. whkCarListData keeps the isrefund it was opened with.
    private boolean refunded;

    /**
     * Order matters: views must be bound before initActionBar writes tvFileTitle, and
     * deviceService must exist before onDestroy can disconnect it. The intent must carry a "type"
     * extra, because the setup calls equals on it directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_detail);
        ButterKnife.bind(this);
        type = getIntent().getStringExtra("type");
        initActionBar();
        // Loads the model only; the views are filled later, from onResume.
        parseIntent();
        initUI();
        // Starts the device service here, but the printer itself is fetched only when the connect
        // button is pressed.
        connectDevice();
        ActivityCollector.addActivity(this);
    }

    /**
     * Rebuilds the views from the intent model on every resume; the refunded flag is what keeps a
     * refund made on this screen visible across these rebuilds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Sets the header and card titles and the receipt type label; a type other than the three
     * handled ones leaves the default layout text and printType null.
     */
    private void initActionBar() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_top_title);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.relayout_top_back);
        if(type.equals("film")){
            tvTitle.setText("电影卡列表");
            tvFileTitle.setText("电影卡");
            printType = "电影卡";
        }
        if(type.equals("whk")){
            tvTitle.setText("文惠卡列表");
            tvFileTitle.setText("文惠卡");
            printType = "文惠卡";
        }
        if(type.equals("isToday")){
            tvTitle.setText("文惠卡列表");
            tvFileTitle.setText("文惠卡");
            printType = "文惠卡";
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    /**
     * Wires the three controls: connect fetches the printer and checks it, print builds the
     * receipt, and the refund row asks for confirmation before calling celReturn.
     */
    private void initUI() {
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The printer is looked up again on every press, so a reconnect picks up a fresh
                // handle before the status check.
                iprinter = DeviceService.getPrinter();
                getPrinterState();

            }
        });
        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               printBill(type);
            }
        });

        // Only reachable while the row is enabled; celReturn and the detail methods disable it
        // once the record counts as refunded.
        rl_cel_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(FilmDetailActivity.this);
                builder.setTitle("退款").setMessage("是否确认退款? ")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        celReturn();
                        dialog.dismiss();

                    }
                })
                        .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Posts the refund asynchronously and returns "" at once, before any reply, so the outcome is
     * only visible through the UI changes made in the callback.
     */
    private String celReturn(){
       final String  key = Preference.getUserKey();
        Map<String,String> params = new HashMap<>();
        // orderId comes from the model's getId(), so it is null if initData has not yet run.
        params.put("id",orderId);
        params.put("key",key);
        // the user key is left out of the log
        Log.e("params:","id=" + orderId);
        // Network or HTTP failures arrive in onError and only show a toast; the row stays enabled
        // so the user can try again.
        OkHttpUtils.post()
                .url("https://shop.example/mobile/index.php?act=seller_whkcard&op=celRefund")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("退款数据1:",String.valueOf(e.getLocalizedMessage()));
                        Toast.makeText(FilmDetailActivity.this,"退款异常",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(response);
                            // Both "code" and "datas" must be present; if either is missing,
                            // getInt or getString throws and the catch only prints the trace, so
                            // even a successful refund is not shown.
                            int code = jsonObj.getInt("code");
                            String data = jsonObj.getString("datas");
                            // Code 200 sets refunded before updating the row, so the next onResume
                            // rebuild keeps it locked even though whkCarListData still holds the
                            // old isrefund.
                            if(code == 200 ){
                                refunded = true;
                                tv_cel_return.setText("已退款");
                                tv_cel_return.setTextColor(getResources().getColor(R.color.colorTextBlack));
                                rl_cel_return.setClickable(false);
                                rl_cel_return.setEnabled(false);
                            }else if(code == 250){
                                Toast.makeText(FilmDetailActivity.this,"退款异常",Toast.LENGTH_SHORT).show();
                            }
                            Log.e("退款数据2:",response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                });
        return "";
    }
    /**
     * Dispatches on the same type strings as parseIntent, so each branch reads the model that
     * parseIntent filled.
     */
    private void initData() {
        if(type.equals("film")){
            filmDetail();
        }
        if(type.equals("whk")){
            whkDetail();
        }
        if(type.equals("isToday")){
            whkCancelDetail();
        }
    }

    //打开连接设备方法
    private void connectDevice() {
        // Clears the flag and enables the SDK thread pool before connecting; onDestroy reverses
        // both steps.
        isConnectDevice = false;
        SDKExecutors.setThreadPoolRuning(true);
        deviceService = new DeviceService(this);
        deviceService.connect();
    }

    //开启服务连接状态回调
    public void setConnectState(final boolean isConnect) {
        // runOnUiThread lets this be called from any thread while printTip is still updated on the
        // UI thread; false means the service connected again rather than for the first time.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isConnectDevice = isConnect;
                if (isConnect) {
                    printTip.setText("服务连接成功,请连接打印机");
                } else {
                    printTip.setText("重新服务连接成功,请连接打印机");
                }
            }
        });
    }

    //信息清空方法
    public void clearMessage() {
        // Resets the message buffer and shows a toast whose text is just "e01", since newMessage
        // is empty at that point.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                newMessage = "";
                Toast.makeText(FilmDetailActivity.this,newMessage+"e01",Toast.LENGTH_SHORT).show();
                LogUtil.LogShitou("newLand0 = ","消息 : " + newMessage);
            }
        });
    }

    //信息显示方法
    public void showMessage(final String mess, final int messageType) {
        // Replaces printTip with the message followed by "/": for example, showMessage("X", 3)
        // sets newMessage to "X/" + "" = "X/".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Types 0 to 4 all behave the same way; any other type leaves message as "", so
                // printTip shows only "/".
                switch (messageType) {
                    case 0:
                        message = mess;
                        break;
                    case 1:
                        message = mess;
                        break;
                    case 2:
                        message = mess;
                        break;
                    case 3:
                        message = mess;
                        break;
                    case 4:
                        message = mess;
                        break;
                }
                newMessage = message + "/" + newMessage;
                LogUtil.LogShitou("newLand1 = ","消息类型 : " + messageType + "消息 : " + newMessage);

                printTip.setText(newMessage);
                // Clearing both buffers here stops messages from piling up, so the next call
                // starts from empty.
                message = "";
                newMessage = "";
            }
        });
    }

    /**
     * Mirrors connectDevice: it stops the SDK thread pool, releases the device service and removes
     * the activity from ActivityCollector.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKExecutors.setThreadPoolRuning(false);
        deviceService.disconnect();
        ActivityCollector.removeActivity(this);
    }

    /**
     * Turns the printer status into the button states: only status 0 enables printing and disables
     * connect, while every other status leaves connect enabled so the user can check again.
     */
    private void getPrinterState() {
        String state;
        try {
            int printerState = iprinter.getStatus();
            // printer status codes: 0 normal, 1 out of paper, 2 overheated, 3 busy
            switch (printerState) {
                case 0:
                    state = "打印机正常";

                    // The connect button turns gray once the printer reports normal; in the other
                    // cases the print button is the one that turns gray.
                    connectBtn.setEnabled(false);
                    printBtn.setEnabled(true);
                    connectBtn.setBackground(getResources().getDrawable(R.drawable.film_bg_gray));
                    break;
                case 1:
                    state = "缺纸";
                    connectBtn.setEnabled(true);
                    printBtn.setEnabled(false);
                    printBtn.setBackground(getResources().getDrawable(R.drawable.film_bg_gray));
                    break;
                case 2:
                    state = "超温";
                    connectBtn.setEnabled(true);
                    printBtn.setEnabled(false);
                    printBtn.setBackground(getResources().getDrawable(R.drawable.film_bg_gray));
                    break;
                case 3:
                    state = "打印机忙";
                    connectBtn.setEnabled(true);
                    printBtn.setEnabled(false);
                    printBtn.setBackground(getResources().getDrawable(R.drawable.film_bg_gray));
                    break;
                // Any code outside 0 to 3 is treated as a generic error with printing disabled.
                default:
                    state = "其他错误";
                    connectBtn.setEnabled(true);
                    printBtn.setEnabled(false);
                    printBtn.setBackground(getResources().getDrawable(R.drawable.film_bg_gray));
                    break;
            }
            showMessage(getString(R.string.msg_printer_status) + state, 3);
            LogUtil.LogShitou("打印机状态:" + state);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogShitou("打印机状态:" + e.getLocalizedMessage());
            // Also covers iprinter being null or the remote call failing; the message is shown as
            // type INDEX_PRINTER_STATE.
            showMessage(getString(R.string.msg_get_printer_status_error) + e, INDEX_PRINTER_STATE);
        }
    }

    /**
     * Queues a receipt on iprinter line by line and then starts the job. One Bundle is reused
     * throughout, so every key stays set until it is overwritten. That is why each label and value
     * pair sets font, align and linefeed again. The type parameter chooses the film-only rows.
     */
    private void printBill(String type) {
        try {
            // height and width are set here for the logo and stay in the bundle for all later
            // items, because nothing removes them.
            Bundle format = new Bundle();
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher2);
            format.putString("align", "center");
            format.putInt("height", 100);
            format.putInt("width", 100);
            iprinter.addPicture(format, bitmap);
            iprinter.addText(format, "\n");
            format.putString("font", "normal");
            format.putString("align", "left");
            // linefeed false keeps the next item on the same line, so a left-aligned label and its
            // right-aligned value share one printed row.
            format.putBoolean("linefeed", false);
            iprinter.addText(format, "商户存根");

            format.putString("font", "normal");
            format.putString("align", "right");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, "请妥善保管");

            iprinter.addText(format, "line");

            format.putString("font", "normal");
            format.putString("align", "left");
            format.putBoolean("linefeed", false);
            iprinter.addText(format, "核销类型(TYPE):");


            format.putString("font", "normal");
            format.putString("align", "right");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, printType);

            format.putString("font", "normal");
            format.putString("align", "left");
            format.putBoolean("linefeed", false);
            iprinter.addText(format, "用户名(MENBER NO):");


            format.putString("font", "normal");
            format.putString("align", "right");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, member_name);

            format.putString("font", "normal");
            format.putString("align", "left");
            format.putBoolean("linefeed", false);
            iprinter.addText(format, "用户ID(MENBER ID):");


            format.putString("font", "normal");
            format.putString("align", "right");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, member_id);

            format.putString("font", "normal");
            format.putString("align", "left");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, "卡号(CARD NO):");

            format.putString("font", "normal");
            format.putString("align", "right");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, filmsn);

            iprinter.addText(format, "line");
            // Status, face value and validity rows only print for "film"; the whk types skip
            // straight to the amount rows.
            if(type.equals("film")){
                format.putString("font", "normal");
                format.putString("align", "left");
                format.putBoolean("linefeed", false);
                iprinter.addText(format, "状态:");

                format.putString("font", "normal");
                format.putString("align", "right");
                format.putBoolean("linefeed", true);
                iprinter.addText(format, hexiaoType);

                format.putString("font", "normal");
                format.putString("align", "left");
                format.putBoolean("linefeed", false);
                iprinter.addText(format, "面额:");

                format.putString("font", "normal");
                format.putString("align", "right");
                format.putBoolean("linefeed", true);
                iprinter.addText(format, filmdenomination);

                format.putString("font", "normal");
                format.putString("align", "left");
                format.putBoolean("linefeed", true);
                iprinter.addText(format, "有效时间(BATCH NO):");

                format.putString("font", "normal");
                format.putString("align", "right");
                format.putBoolean("linefeed", true);
                iprinter.addText(format, youxiaoTime);

            }


            // The amount printed is filmdenomination for every type, even though the whk screens
            // show celsurplus as the balance.
            format.putString("font", "normal");
            format.putString("align", "left");
            format.putBoolean("linefeed", false);
            iprinter.addText(format, "核销金额:");

            format.putString("font", "normal");
            format.putString("align", "right");
            format.putBoolean("linefeed", true);
            iprinter.addText(format, filmdenomination);

            format.putString("font", "normal");
            format.putString("align", "left");
            format.putBoolean("linefeed", false);
            iprinter.addText(format, "核销时间:");

            format.putString("font", "normal");
            format.putString("align", "right");
            format.putBoolean("linefeed", true);
            // For "film" this is the formatted canceltime; for the whk types it is the formatted
            // creattime set in their detail methods.
            iprinter.addText(format, canceltimeDate);

            iprinter.addText(format, "\n");

            // height is raised to 150 for the QR code and stays at 150 for the text after it.
            format.putString("align", "center");
            format.putInt("height", 150);
            iprinter.addQrCode(format, "http://weixin.qq.com/r/YOUR_QR_CODE_ID");


            iprinter.addText(format, "\n");


            format.putString("font", "normal");
            format.putString("align", "left");
            iprinter.addText(format, "备注(REFERENCE):");

            // Small font is set here and returned to normal only before the trailing blank lines.
            format.putString("font", "small");
            format.putString("align", "left");
            iprinter.addText(format, "TC:5B93F8D87075F7B8 ATC:2294 TVR:0000000000 " +
                    "AID:A000000333010101 TSI:0000 APPLAB:PBOC DEBOT NO:"+member_id);
            iprinter.addText(format, "line");

            iprinter.addText(format, "本人确认以上交易，同意将其计入本卡账户");
            iprinter.addText(format, "I ACKNOWLEDGE SATISFACTORY RECEIPT OF RELATIVE GOODS/SERVICE");
            iprinter.addText(format, "line");
            format.putString("font", "normal");
            iprinter.addText(format, "\n");
            iprinter.addText(format, "\n");
            iprinter.addText(format, "\n");
            iprinter.addText(format, "\n");
            iprinter.addText(format, "\n");

            // startPrinter runs the queued items; the listener reports success or the printer's
            // error text through showMessage as type 0.
            iprinter.startPrinter(new AidlPrinterListener.Stub() {
                @Override
                public void onFinish() throws RemoteException {
                    showMessage(getString(R.string.msg_print_script_success), 0);
                }

                @Override
                public void onError(int i, String s) throws RemoteException {
                    showMessage(getString(R.string.msg_print_script_error) + s, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached if any queued call throws, including when the connect button was never
            // pressed and iprinter is still null.
            showMessage(getString(R.string.msg_print_script_error) + e, INDEX_PRINTER_STATE);
        }
    }

    /**
     * Fills the screen for a "film" record and loads the fields printBill needs. It hides the
     * whk-only refund and balance rows, and the status checks pick the label shown and printed.
     */
    private void filmDetail(){
        rl_cel_price.setVisibility(View.GONE);
        rl_cel_return.setVisibility(View.GONE);
        tvFilmPrice.setText("面额");
        filmsn = filmCardData.getFilmsn();
        filmdenomination = filmCardData.getFilmdenomination();
        statcancel = filmCardData.getStatcancel();
        statsave = filmCardData.getStatsave();
        canceltime = filmCardData.getCanceltime();
        savetime = filmCardData.getSavetime();
        member_id = filmCardData.getMember_id();
        member_name = filmCardData.getMember_name();
        // orderId is loaded here too, although the refund row that would use it is hidden for this
        // type.
        orderId  = filmCardData.getId();
        // savetime, canceltime and creattime are parsed with Long.valueOf before formatting, so
        // they must be numeric strings.
        savetimeDate = TimeUtils.getDateThis3(Long.valueOf(savetime));
        canceltimeDate = TimeUtils.getDateThis3(Long.valueOf(canceltime));
        if (canceltimeDate == null) {
            canceltimeDate = "";
        }
        // Only the pair "0"/"0" counts as available; any other combination, such as statcancel "0"
        // with statsave "1", takes the verified branch.
        if (statcancel.equals("0") && statsave.equals("0")) {
            tvVerifyDate.setText("未核销");
            hexiaoType = "未核销";
            linearFilm.setBackground(getResources().getDrawable(R.drawable.film_bg));
            tvFilmState.setText("可用");
            tvState.setText("可用");
            tvFilmState.setTextColor(getResources().getColor(R.color.colorTextTabPre));
            tvCardNumber.setTextColor(getResources().getColor(R.color.colorTextTabPre));
            tvFileTitle.setTextColor(getResources().getColor(R.color.colorTextTabPre));
        } else {
            // Inside the verified branch the verify date shows canceltimeDate only when statcancel
            // is "1"; otherwise it keeps the not-verified text.
            if (statcancel.equals("1")) {
                tvVerifyDate.setText(canceltimeDate);
            } else {
                tvVerifyDate.setText("未核销");
                hexiaoType = "未核销";
            }
            linearFilm.setBackground(getResources().getDrawable(R.drawable.film_bg));
            tvFilmState.setText("已核销");
            tvState.setText("已核销");
            hexiaoType = "已核销";
            tvFilmState.setTextColor(getResources().getColor(R.color.colorTextTabPre));
            tvCardNumber.setTextColor(getResources().getColor(R.color.colorTextTabPre));
            tvFileTitle.setTextColor(getResources().getColor(R.color.colorTextTabPre));
        }

        // The start and end of the validity period are converted only when they are present;
        // string concatenation turns a missing end into the text "null", so the row reads "<start>
        // 至 null".
        String creattime = TimeUtils.getDateThis3(Long.valueOf(filmCardData.getCreattime()));
        String filmyxq_starttime = filmCardData.getFilmyxq_starttime();
        String filmyxq_endtime = filmCardData.getFilmyxq_endtime();
        if (filmyxq_starttime != null) {
            filmyxq_starttime = TimeUtils.getDateThis3(Long.valueOf(filmyxq_starttime));
        }
        if (filmyxq_endtime != null) {
            filmyxq_endtime = TimeUtils.getDateThis3(Long.valueOf(filmyxq_endtime));
        }
        // youxiaoTime is the same range without spaces, used on the receipt's validity row.
        tvAddDate.setText(filmyxq_starttime+" 至 "+filmyxq_endtime);
        youxiaoTime = filmyxq_starttime+"至"+filmyxq_endtime;
        //隐藏中间 *******
        if (filmsn.length() >= 16)
            filmsn = filmsn.substring(0, 6) + "******" + filmsn.substring(12, 16);
        //显示文本

        tvCardNumber.setText(filmsn);
        // filmsn is already masked at this point: with "1234567890123456789", substring(0,6) gives
        // "123456" and substring(12,16) gives "3456", so the shown value is "123456******3456".
        // Characters past the 16th are dropped, and numbers shorter than 16 are shown in full.
        tvFilmPrice.setText(filmdenomination + "元");
        tvNumber.setText(filmsn);
        tvPrice.setText(filmdenomination + "元");
        tvUserId.setText(member_id);
        tvUserName.setText(member_name);
    }

    /**
     * Fills the screen for a "whk" record. It hides the film-only rows, sets the refund row from
     * isrefund or the refunded flag, and chooses a masked or plain layout depending on whether the
     * card number contains digits.
     */
    private void whkDetail(){
        rl_state.setVisibility(View.GONE);
        rl_valid_date.setVisibility(View.GONE);
        rl_add_date.setVisibility(View.GONE);
        tvFilmState.setVisibility(View.GONE);
        rl_price.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
        view5.setVisibility(View.GONE);
        view6.setVisibility(View.GONE);
        // id, store_id and store_name are read but not used below; orderId is what celReturn
        // sends.
        String id = whkCarListData.getId();
        filmsn = whkCarListData.getWhksn();
        filmdenomination= whkCarListData.getWhkdenomination();
        member_id = whkCarListData.getMember_id();
        member_name= whkCarListData.getMember_name();
        celsurplus= whkCarListData.getCelsurplus();
        String store_id= whkCarListData.getStore_id();
        String store_name= whkCarListData.getStore_name();
        // orderId is read from getId(), the same value as id above.
        orderId  = whkCarListData.getId();
        String   returnTime= whkCarListData.getRefundtime();
        // isrefund 1 (or a refund made on this screen) locks the refund row and 0 enables it. Any
        // other value leaves the row in its layout state.
        int  isRefund = refunded ? 1 : whkCarListData.getIsrefund();
       if(isRefund == 1){
           tv_cel_return.setText("已退款");
           tv_cel_return.setTextColor(getResources().getColor(R.color.colorTextBlack));
           rl_cel_return.setClickable(false);
           rl_cel_return.setEnabled(false);
       }else if(isRefund == 0){
           tv_cel_return.setText("退款");
           tv_cel_return.setTextColor(getResources().getColor(R.color.colorTextTabPre));
           rl_cel_return.setClickable(true);
           rl_cel_return.setEnabled(true);
       }
       // The refund time is formatted and shown only when it is non-empty; otherwise
       // tv_return_time keeps its layout text.
       if(returnTime != null && !returnTime.equals("")){
           returnTime = DateUtils.timedate(returnTime);
           tv_return_time.setText(returnTime);
       }

        // creattime serves as both the verify date on screen and the receipt's time line; when it
        // is null both are left blank.
        canceltimeDate = whkCarListData.getCreattime();
        if (canceltimeDate == null) {
            canceltimeDate = "";
        } else {
            canceltimeDate = DateUtils.timedateToYMDHM(canceltimeDate);
        }
       // Only card numbers that Utils.isContainsNum accepts are masked; the others are shown as
       // they are, with the tv_car labels hidden.
       boolean   isHasNum = Utils.isContainsNum(filmsn);
        if(isHasNum){
            //隐藏中间 *******
            if (filmsn.length() >= 16)
                filmsn = filmsn.substring(0, 6) + "******" + filmsn.substring(12, 16);
            //显示文本

            tvCardNumber.setText(filmsn);
            // The top price shows the balance celsurplus, while tvPrice shows the face value
            // filmdenomination.
            tvFilmPrice.setText(celsurplus + "元");
            tvNumber.setText(filmsn);
            tvPrice.setText(filmdenomination + "元");
            tv_cel_price.setText(celsurplus + "元");
            tvVerifyDate.setText(canceltimeDate);
            tvUserId.setText(member_id);

            tvUserName.setText(member_name);
            linearFilm.setBackground(getResources().getDrawable(R.drawable.film_bg));
            tvFilmState.setTextColor(getResources().getColor(R.color.colorTextTabPre));
            tvCardNumber.setTextColor(getResources().getColor(R.color.colorTextTabPre));
            tvFileTitle.setTextColor(getResources().getColor(R.color.colorTextTabPre));
        }else{
            // INVISIBLE keeps the space of the two labels in the layout, whereas the rows below
            // use GONE and collapse.
            tv_car.setVisibility(View.INVISIBLE);
            tv_car2.setVisibility(View.INVISIBLE);

            rl_price.setVisibility(View.GONE);
            tvCardNumber.setText(filmsn);
            tvFilmPrice.setText(celsurplus + "元");
            tvNumber.setText(filmsn);
            tvPrice.setText(filmdenomination + "元");
            // In this branch the balance is shown without the "元" suffix.
            tv_cel_price.setText(celsurplus);
            tvVerifyDate.setText(canceltimeDate);
            tvUserId.setText(member_id);
            tvUserName.setText(member_name);

            rl_state.setVisibility(View.GONE);
            rl_valid_date.setVisibility(View.GONE);
            rl_add_date.setVisibility(View.GONE);
            linearFilm.setBackground(getResources().getDrawable(R.drawable.film_bg));
            tvFilmState.setTextColor(getResources().getColor(R.color.colorTextTabPre));
            tvCardNumber.setTextColor(getResources().getColor(R.color.colorTextTabPre));
            tvFileTitle.setTextColor(getResources().getColor(R.color.colorTextTabPre));
        }

    }
    /**
     * Does the same work as whkDetail for the "isToday" type, with the same refund-row rules and
     * masking, and also logs the record it received.
     */
    private void whkCancelDetail(){
        rl_state.setVisibility(View.GONE);
        rl_valid_date.setVisibility(View.GONE);
        rl_add_date.setVisibility(View.GONE);
        tvFilmState.setVisibility(View.GONE);
        rl_price.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
        view5.setVisibility(View.GONE);
        view6.setVisibility(View.GONE);
        // Concatenation logs whatever the model's toString returns, and prints "null" if no record
        // was passed.
        LogUtil.LogShitou("detail 2 = "+whkCarListData);
        String id = whkCarListData.getId();
        filmsn = whkCarListData.getWhksn();
        filmdenomination= whkCarListData.getWhkdenomination();
        member_id = whkCarListData.getMember_id();
        orderId = whkCarListData.getId();
        member_name= whkCarListData.getMember_name();
        celsurplus= whkCarListData.getCelsurplus();
        String store_id= whkCarListData.getStore_id();
        String store_name= whkCarListData.getStore_name();
        String   refundtime= whkCarListData.getRefundtime();
        // Uses the same rule as whkDetail: the refunded flag outranks the isrefund value in the
        // intent snapshot.
        int  isRefund = refunded ? 1 : whkCarListData.getIsrefund();
        if(isRefund == 1){
            tv_cel_return.setText("已退款");
            tv_cel_return.setTextColor(getResources().getColor(R.color.colorTextBlack));
            rl_cel_return.setClickable(false);
            rl_cel_return.setEnabled(false);
        }else if(isRefund == 0){
            tv_cel_return.setText("退款");
            tv_cel_return.setTextColor(getResources().getColor(R.color.colorTextTabPre));
            rl_cel_return.setClickable(true);
            rl_cel_return.setEnabled(true);
        }
        if(refundtime != null && !refundtime.equals("")){
            refundtime = DateUtils.timedate(refundtime);
            tv_return_time.setText(refundtime);
        }

       // When creattime is missing the receipt's time line is blank; otherwise
       // DateUtils.timedateToYMDHM converts it.
       canceltimeDate = whkCarListData.getCreattime();
        if (canceltimeDate == null) {
            canceltimeDate = "";
        } else {
            canceltimeDate = DateUtils.timedateToYMDHM(canceltimeDate);
        }
       // The masking here is the same as in whkDetail: it applies only to numbers of 16 or more
       // characters that contain digits.
       boolean   isHasNum = Utils.isContainsNum(filmsn);
        if(isHasNum){
            //隐藏中间 *******
            if (filmsn.length() >= 16)
                filmsn = filmsn.substring(0, 6) + "******" + filmsn.substring(12, 16);
            //显示文本

            tvCardNumber.setText(filmsn);
            tvFilmPrice.setText(celsurplus + "元");
            tvNumber.setText(filmsn);
            tvPrice.setText(filmdenomination + "元");
            tv_cel_price.setText(celsurplus + "元");
            tvVerifyDate.setText(canceltimeDate);
            tvUserId.setText(member_id);

            tvUserName.setText(member_name);
            linearFilm.setBackground(getResources().getDrawable(R.drawable.film_bg));
            tvFilmState.setTextColor(getResources().getColor(R.color.colorTextTabPre));
            tvCardNumber.setTextColor(getResources().getColor(R.color.colorTextTabPre));
            tvFileTitle.setTextColor(getResources().getColor(R.color.colorTextTabPre));
        }else{
            tv_car.setVisibility(View.INVISIBLE);
            tv_car2.setVisibility(View.INVISIBLE);

            rl_price.setVisibility(View.GONE);
            tvCardNumber.setText(filmsn);
            tvFilmPrice.setText(celsurplus + "元");
            tvNumber.setText(filmsn);
            tvPrice.setText(filmdenomination + "元");
            // As in whkDetail, the balance row has no "元" suffix in the non-numeric branch.
            tv_cel_price.setText(celsurplus);
            tvVerifyDate.setText(canceltimeDate);
            tvUserId.setText(member_id);
            tvUserName.setText(member_name);

            rl_state.setVisibility(View.GONE);
            rl_valid_date.setVisibility(View.GONE);
            rl_add_date.setVisibility(View.GONE);
            linearFilm.setBackground(getResources().getDrawable(R.drawable.film_bg));
            tvFilmState.setTextColor(getResources().getColor(R.color.colorTextTabPre));
            tvCardNumber.setTextColor(getResources().getColor(R.color.colorTextTabPre));
            tvFileTitle.setTextColor(getResources().getColor(R.color.colorTextTabPre));
        }

    }
    /**
     * Reads the record from the "detail" extra and casts it to the model that matches type; a type
     * outside the three handled values leaves both models null.
     */
    private void parseIntent() {
        // Reads the type again after onCreate has stored it; both reads return the same extra.
        type =getIntent().getStringExtra("type"
        );
        if(type.equals("film")){
            // The "detail" extra must be a FilmCardData for "film"; any other class makes the cast
            // throw.
            filmCardData = (FilmCardData) getIntent().getSerializableExtra("detail");
        }
        if(type.equals("whk")){
            whkCarListData = (WhkCarListData) getIntent().getSerializableExtra("detail");
        }
        // "isToday" reads the same WhkCarListData model as "whk"; only initData sends it to
        // whkCancelDetail instead.
        if(type.equals("isToday")){
            whkCarListData = (WhkCarListData) getIntent().getSerializableExtra("detail");
        }
    }
}
