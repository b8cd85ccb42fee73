/*
 * Edits the signed-in customer's name and sex, and in the driver guide mode also collects home and
 * work addresses and commute times to create or update a driver route. initView picks the mode
 * from CustomerManager's guide type. Passenger mode saves through the title-bar button and then
 * offers a choice of commute direction. Driver mode fills the form from the cached customer or
 * from the first stored route, and the next-step button saves the name before it creates or
 * modifies the route, so the route call runs only after the save succeeds. Pickers and address
 * results write into shared fields that the route requests read, and leaving by back clears the
 * guide mode.
 */
package cn.melbezo.pinche.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.AddressBase;
import cn.melbezo.pinche.beans.Address;
import cn.melbezo.pinche.beans.DriverRoute;
import cn.melbezo.pinche.beans.account.Customer;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiArrayRequest;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJApiError;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.common.utils.StringUtils;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.TimeUtil;
import cn.melbezo.pinche.view.HourMinutePicker;
import cn.melbezo.pinche.view.SelectPincheDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CustomerEditNameActivity extends AddressBase
        implements View.OnClickListener
{

    /**
     * Request codes that initView passes to getAddress and that onGetAddress matches to decide
     * which side of the route the returned address fills.
     */
    private static final int WORK_ADDRESS_CODE = 2;

    private static final int HOME_ADDRESS_CODE = 1;

    /**
     * 家地址
     */
    TextView  tx_address_home;


    /**
     * Two-digit hour and minute text of the go-to-work time, for example "08" and "00"; the
     * off-work pair below works the same way.
     */
    TextView  tv_go_work_hour;

    TextView  tv_go_work_minute;

    TextView  tv_off_work_hour;

    TextView  tv_off_work_minute;

    /**
     * 公司地址
     */
    TextView tx_address_company;

    /**
     * Time string sent as the route's go-to-work time. It stays empty until a picker, a loaded
     * route or the 08:00:00 default sets it, and reqCreatRoute refuses to send while it is empty.
     */
    private String mGoWorkTime = "";

    /**
     * Off-work counterpart of mGoWorkTime, defaulting to "18:00:00" when filled from the customer.
     */
    private String mOffWorkTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // In driver mode initView also sets a title, "基本信息".
        getTextTitle().setText("修改称呼");
        setView(R.layout.activity_customer_edit_name);
    }

    /**
     * Binds the views and prefills them, then wires the buttons for the current guide mode:
     * passenger, driver, or neither, where only btn_submit stays visible.
     */
    @Override
    protected void initView()
    {
        super.initView();
        tx_address_company = (TextView) findViewById(R.id.tx_address_company);
        tx_address_home = (TextView) findViewById(R.id.tx_address_home);

        tv_go_work_hour = (TextView)findViewById(R.id.tv_go_work_hour);
        tv_go_work_minute = (TextView)findViewById(R.id.tv_go_work_minute);

        tv_off_work_hour = (TextView)findViewById(R.id.tv_off_work_hour);
        tv_off_work_minute = (TextView)findViewById(R.id.tv_off_work_minute);

        final EditText edit = (EditText) findViewById(R.id.edit_name);
        RadioGroup radiogroup_sex = (RadioGroup) findViewById(R.id.radiogroup_sex);

        // With no cached customer the name and sex are left as the layout defines them. A sex of 1
        // checks the man button, and any other value checks the woman button.
        Customer customer = CustomerManager.instance().getCustomer();
        if (customer != null)
        {
            edit.setText(customer.name);
            radiogroup_sex.check(customer.sex == 1 ? R.id.radio_sex_man : R.id.radio_sex_woman);
        }

        // Passenger mode hides the submit button and moves saving to the title-bar button, which
        // the save handler follows with the direction dialog.
        if (CustomerManager.instance().mGuideType==CustomerManager.typePassenger){
            findViewById(R.id.btn_submit).setVisibility(View.GONE);

            getBtnRight().setVisibility(View.VISIBLE);
            getBtnRight().setText( " 发布拼车 ");
            getBtnRight().setBackgroundResource(R.drawable.btn_finish_bg);
            getBtnRight().setTextColor(getResources().getColorStateList(R.drawable.btn_finish_textcolor));
            getBtnRight().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    String name = edit.getText().toString();
                    RadioGroup radiogroup_sex = (RadioGroup) findViewById(R.id.radiogroup_sex);
                    // The checked button maps to sex 1 for man and 2 for anything else, and is
                    // sent as the string "1" or "2".
                    int sex = radiogroup_sex.getCheckedRadioButtonId() == R.id.radio_sex_man ?

                            1 : 2;
                    // No listener is passed, because the passenger branch of the save handler
                    // opens the direction dialog itself.
                    reqSaveCustomer(null, String.valueOf(sex), name, null, 0, 0, null, 0, 0, null);
                }
            });
        } else if (CustomerManager.instance().mGuideType==CustomerManager.typeDriver){
            // Driver mode shows the extra address and time section and hides the plain submit
            // button; btn_nextstep is wired later, once the form has been filled.
            getTextTitle().setText("基本信息");

            findViewById(R.id.btn_submit).setVisibility(View.GONE);
            findViewById(R.id.layout_driverguide).setVisibility(View.VISIBLE);

            // One listener serves the two address rows and the two time rows, telling them apart
            // by view id.
            View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switch (v.getId()){
                        case R.id.layout_home_address:
                            getAddress(HOME_ADDRESS_CODE, "家庭住址");
                            break;

                        case R.id.layout_company_address:
                            getAddress(WORK_ADDRESS_CODE, "公司地址");
                            break;

                        case R.id.layout_gowrok_time:
                            // The picker opens at goWorkCalendar, which holds the current time,
                            // the loaded route's time or the 08:00 default. On a pick the hint is
                            // hidden, the time display is shown and both the sent string and the
                            // digits are updated. For example, 7:05 shows as "07" and "05".
                            HourMinutePicker.alertTimeDialog(getActivity(), 1,
                                    new HourMinutePicker.OnTimePickedListener()
                            {
                                @Override
                                public void onTimePicked(Date date)
                                {

                                    findViewById(R.id.hint_gowork).setVisibility(View.GONE);
                                    findViewById(R.id.layout_gowork_time_show).setVisibility(View.VISIBLE);
                                    // This string is the value that reqCreatRoute and
                                    // reqModifyDriverRoute send; the displayed digits are only for
                                    // show.
                                    mGoWorkTime = TimeUtil.sDateFormatHMS.format(date);

                                    tv_go_work_hour.setText(TimeUtil.converToDoubleDigit(date.getHours()));

                                    tv_go_work_minute.setText(TimeUtil.converToDoubleDigit(date.getMinutes()));
                                }
                            }, goWorkCalendar);

                            break;
                        case R.id.layout_offwork_time:
                            // Same flow as the go-to-work row, but with picker mode 2 and
                            // offWorkCalendar as the starting time.
                            HourMinutePicker.alertTimeDialog(getActivity(), 2,
                                    new HourMinutePicker.OnTimePickedListener()
                            {
                                @Override
                                public void onTimePicked(Date date)
                                {
                                    findViewById(R.id.hint_offwork).setVisibility(View.GONE);
                                    findViewById(R.id.layout_offwork_time_show).setVisibility(View.VISIBLE);
                                    mOffWorkTime = TimeUtil.sDateFormatHMS.format(date);

                                    tv_off_work_hour.setText(TimeUtil.converToDoubleDigit(date.getHours()));

                                    tv_off_work_minute.setText(TimeUtil.converToDoubleDigit(date.getMinutes()));
                                }
                            }, offWorkCalendar);
                            break;
                    }
                }
            };
            findViewById(R.id.layout_home_address)
                    .setOnClickListener(onClickListener);
            findViewById(R.id.layout_company_address)
                    .setOnClickListener(onClickListener);
            findViewById(R.id.layout_gowrok_time)
                    .setOnClickListener(onClickListener);
            findViewById(R.id.layout_offwork_time)
                    .setOnClickListener(onClickListener);


            // The stored route is queried only when there is no cached customer or the customer
            // has neither address. Otherwise the form is filled straight from the customer, with
            // default times.
            if (customer == null || (TextUtils.isEmpty(customer.homeAddress) && TextUtils.isEmpty(customer.workAddress)))
            {

                // The listener's success path also serves as the fallback when the query fails,
                // which the error handler below calls with an empty list.
                reqQueryDriverRoute(new ApiRequest.ApiRequestListener<ArrayList<DriverRoute>>()
                {
                    @Override
                    public void onRequestSuccess(ArrayList<DriverRoute> response)
                    {
                        // No stored route exists, so the time displays stay hidden until the user
                        // picks times, and the next step creates a new route.
                        if (response.isEmpty())
                        {
                            findViewById(R.id.layout_gowork_time_show).setVisibility(View.GONE);
                            findViewById(R.id.layout_offwork_time_show).setVisibility(View.GONE);


                            // The next step saves the name and sex first, and only in that
                            // request's success callback checks the addresses and creates the
                            // route. A name that fails validation stops the whole chain.
                            findViewById(R.id.btn_nextstep).setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    String name = edit.getText().toString();
                                    RadioGroup radiogroup_sex = (RadioGroup) findViewById(R.id.radiogroup_sex);
                                    int sex = radiogroup_sex.getCheckedRadioButtonId() == R.id.radio_sex_man ?
                                            1 : 2;
                                    reqSaveCustomer(null, String.valueOf(sex), name,
                                            null, 0, 0, null, 0, 0, null, new ApiRequest.ApiRequestListener()
                                            {
                                                @Override
                                                public void onRequestSuccess(Object response)
                                                {
                                                    // The check reads the displayed address text rather
                                                    // than mStartAddress and mEndAddress. The text is
                                                    // set only together with those fields, so a
                                                    // non-empty text implies the matching Address is
                                                    // set.
                                                    String strHomeAddress = tx_address_home.getText().toString();
                                                    String strCompanyAddress = tx_address_company.getText().toString();
                                                    if (TextUtils.isEmpty(strHomeAddress))
                                                    {
                                                        AppInfo.showToast(getActivity(), "还没有填家庭住址");
                                                    }
                                                    else if (TextUtils.isEmpty(strCompanyAddress))
                                                    {
                                                        AppInfo.showToast(getActivity(), "还没有填公司地址");
                                                    }
                                                    else
                                                    {
                                                        reqCreatRoute();
                                                    }
                                                }

                                                @Override
                                                public void onRequestError(EDJError error)
                                                {
                                                    CustomerEditNameActivity.this.showEDJErro(error);
                                                }
                                            });
                                }
                            });
                        }
                        else
                        {
                            // Only the first route in the list is used, and its id is kept for the
                            // later modify request. Double.parseDouble throws on a null or
                            // non-numeric coordinate string.
                            final DriverRoute route = response.get(0);
                            tx_address_home.setText(route.homeAddress);
                            tx_address_company.setText(route.workAddress);
                            mStartAddress = new Address(route.homeAddress, Double.parseDouble(route.homeLatitude), Double.parseDouble(route.homeLongitude));
                            mEndAddress = new Address(route.workAddress, Double.parseDouble(route.workLatitude), Double.parseDouble(route.workLongitude));

                            // The stored time is split on ":". For "07:30:00" this gives "07" and
                            // "30" for the display and hour 7, minute 30 for the calendar, and the
                            // seconds part is dropped. Seeding the calendars makes the pickers
                            // open at the stored time.
                            String[] startTimes = route.getonTime.split(":");
                            tv_go_work_hour.setText(startTimes[0]);
                            tv_go_work_minute.setText(startTimes[1]);
                            mGoWorkTime = route.getonTime;
                            goWorkCalendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(startTimes[0]));
                            goWorkCalendar.set(Calendar.MINUTE,Integer.parseInt(startTimes[1]));

                            String[] endTimes = route.getoffTime.split(":");
                            tv_off_work_hour.setText(endTimes[0]);
                            tv_off_work_minute.setText(endTimes[1]);
                            mOffWorkTime = route.getoffTime;
                            offWorkCalendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(endTimes[0]));
                            offWorkCalendar.set(Calendar.MINUTE,Integer.parseInt(endTimes[1]));

                            findViewById(R.id.hint_gowork).setVisibility(View.GONE);
                            findViewById(R.id.hint_offwork).setVisibility(View.GONE);


                            // With an existing route, the next step updates that route by its id
                            // instead of creating another.
                            findViewById(R.id.btn_nextstep).setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    String name = edit.getText().toString();
                                    RadioGroup radiogroup_sex = (RadioGroup) findViewById(R.id.radiogroup_sex);
                                    int sex = radiogroup_sex.getCheckedRadioButtonId() == R.id.radio_sex_man ?

                                            1 : 2;
                                    reqSaveCustomer(null, String.valueOf(sex), name,
                                            null, 0, 0, null, 0, 0, null, new ApiRequest.ApiRequestListener()
                                            {
                                                @Override
                                                public void onRequestSuccess(Object response)
                                                {
                                                    String strHomeAddress = tx_address_home.getText().toString();
                                                    String strCompanyAddress = tx_address_company.getText().toString();
                                                    if (TextUtils.isEmpty(strHomeAddress))
                                                    {
                                                        AppInfo.showToast(getActivity(), "还没有填家庭住址");
                                                    }
                                                    else if (TextUtils.isEmpty(strCompanyAddress))
                                                    {
                                                        AppInfo.showToast(getActivity(), "还没有填公司地址");
                                                    }
                                                    else
                                                    {
                                                        reqModifyDriverRoute(route.id);
                                                    }
                                                }

                                                @Override
                                                public void onRequestError(EDJError error)
                                                {

                                                }
                                            });
                                }
                            });
                        }
                    }

                    @Override
                    public void onRequestError(EDJError error)
                    {
                        // Without the routes the form goes on as with none: the next step
                        // creates the route.
                        showEDJErro(error);
                        onRequestSuccess(new ArrayList<DriverRoute>());
                    }
                });
            } else {

                // The customer already holds both names and coordinates, so the Address objects
                // are built through setters without a query.
                tx_address_home.setText(customer.homeAddress);
                tx_address_company.setText(customer.workAddress);

                mStartAddress = new Address();
                mStartAddress.setName(customer.homeAddress);
                mStartAddress.setLat(customer.homeLatitude);
                mStartAddress.setLng(customer.homeLongitude);

                mEndAddress = new Address();
                mEndAddress.setName(customer.workAddress);
                mEndAddress.setLat(customer.workLatitude);
                mEndAddress.setLng(customer.workLongitude);

                // The times default to 08:00 and 18:00. The displayed digits, the picker calendars
                // and the sent strings are set together so the three agree.
                tv_go_work_hour.setText("08");
                tv_go_work_minute.setText("00");
                goWorkCalendar.set(Calendar.HOUR_OF_DAY,8);
                goWorkCalendar.set(Calendar.MINUTE,0);
                mGoWorkTime = "08:00:00";

                tv_off_work_hour.setText("18");
                tv_off_work_minute.setText("00");
                offWorkCalendar.set(Calendar.HOUR_OF_DAY,18);
                offWorkCalendar.set(Calendar.MINUTE,0);
                mOffWorkTime = "18:00:00";

                findViewById(R.id.hint_gowork).setVisibility(View.GONE);
                findViewById(R.id.hint_offwork).setVisibility(View.GONE);

                // As in the no-route case, this path creates a new route after the name save
                // succeeds.
                findViewById(R.id.btn_nextstep).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        EditText edit = (EditText) findViewById(R.id.edit_name);
                        RadioGroup radiogroup_sex = (RadioGroup) findViewById(R.id.radiogroup_sex);
                        int sex = radiogroup_sex.getCheckedRadioButtonId() == R.id.radio_sex_man ?

                                1 : 2;
                        reqSaveCustomer(null, String.valueOf(sex), edit.getText().toString(),
                                null, 0, 0, null, 0, 0, null, new ApiRequest.ApiRequestListener()
                                {
                                    @Override
                                    public void onRequestSuccess(Object response)
                                    {
                                        String strHomeAddress = tx_address_home.getText().toString();
                                        String strCompanyAddress = tx_address_company.getText().toString();
                                        if (TextUtils.isEmpty(strHomeAddress)){
                                            AppInfo.showToast(getActivity(), "还没有填家庭住址");
                                        } else if (TextUtils.isEmpty(strCompanyAddress)){
                                            AppInfo.showToast(getActivity(), "还没有填公司地址");
                                        }else {
                                            reqCreatRoute();
                                        }
                                    }

                                    @Override
                                    public void onRequestError(EDJError error)
                                    {
                                        CustomerEditNameActivity.this.showEDJErro(error);

                                    }
                                });
                    }
                });
            }

        }

        // btn_submit is hidden in both guide modes, so this handler fires only when no guide mode
        // is set.
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    /**
     * Starting times for the two pickers. They begin at the moment the activity object is built
     * and are overwritten by a loaded route or the defaults.
     */
    Calendar goWorkCalendar = Calendar.getInstance();

    Calendar offWorkCalendar = Calendar.getInstance();

    /**
     * Handles only btn_submit, which saves name and sex with no listener; in the mode with no
     * guide, the save handler then finishes and forwards.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_submit:
                EditText edit = (EditText) findViewById(R.id.edit_name);
                RadioGroup radiogroup_sex = (RadioGroup) findViewById(R.id.radiogroup_sex);
                int sex = radiogroup_sex.getCheckedRadioButtonId() == R.id.radio_sex_man ?

                        1 : 2;

                // In the mode with no guide, a successful save finishes this screen and calls
                // goTargetActivity.
                reqSaveCustomer(null, String.valueOf(sex), edit.getText().toString(), null, 0, 0, null, 0, 0, null);

                break;


        }
    }

    /**
     * Convenience overload that passes a null listener, for callers whose follow-up is handled
     * inside the save handler itself.
     */
    private void reqSaveCustomer(String cityId,
                                 String sexId, String name, String description, double homeLongitude,
                                 double homeLatitude, String homeAddress, double workLongitude, double workLatitude,
                                 String workAddress){
        this.reqSaveCustomer(cityId,
                 sexId, name, description, homeLongitude,
                 homeLatitude, homeAddress, workLongitude, workLatitude,
                 workAddress, null);
    }

    /**
     * Saves a single address right after it is picked. City, sex, name and description are sent as
     * empty strings. Callers pass zero coordinates and a null name for the side not being saved.
     * The response and any error are ignored, and no waiting indicator is shown.
     */
    private void reqSaveAddress(
            double homeLongitude, double homeLatitude, String homeAddress,
            double workLongitude, double workLatitude, String workAddress){
        ApiJsonRequest apiRequest = RequestFactory.creatSaveCustomerRequest(
                "",
                "",
                "",
                "",
                homeLongitude, homeLatitude, homeAddress,
                workLongitude, workLatitude, workAddress, null);
        apiRequest.setListener(new ApiRequest.ApiRequestListener()
        {
            @Override
            public void onRequestSuccess(Object response)
            {

            }

            @Override
            public void onRequestError(EDJError error)
            {

            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(
                apiRequest);
    }

    /**
     * Validates the name, sends the customer save request and, on success, updates the cached
     * customer and branches on the guide mode. The listener is called only in driver mode and only
     * after a successful save.
     */
    private void reqSaveCustomer(String cityId,
                                 String sexId, final String name, String description, double homeLongitude,
                                 double homeLatitude, String homeAddress, double workLongitude, double workLatitude,
                                 String workAddress,
                                 final ApiRequest.ApiRequestListener listener)
    {

        // The request is sent only when name is non-empty and passes checkChineseName. Otherwise a
        // toast asks for Chinese characters and nothing is sent, so neither the listener nor the
        // route step runs.
        if (!TextUtils.isEmpty(name) && !StringUtils.checkChineseName(name)
                || TextUtils.isEmpty(name))
        {
            AppInfo.showToast(getActivity(), "请输入中文汉字");
        }
        else
        {

            // Every path through the response below calls hideWaiting, pairing with this call on
            // both success and error.
            showWaiting();
            ApiJsonRequest apiRequest = RequestFactory.creatSaveCustomerRequest(
                    cityId,
                    sexId,
                    name,
                    description,
                    homeLongitude, homeLatitude, homeAddress,
                    workLongitude, workLatitude, workAddress, null);
            apiRequest.setListener(new ApiRequest.ApiRequestListener()
            {
                @Override
                public void onRequestSuccess(Object response)
                {
                    // The cached customer is patched at once with the new name and sex, and
                    // reqGetCustomer then asks for a fresh copy. Callers pass sexId as "1" or "2",
                    // which Integer.parseInt accepts.
                    Customer customer = CustomerManager.instance().getCustomer();
                    if (customer != null){
                        if (!TextUtils.isEmpty(name)){
                            customer.name = name;
                            CustomerManager.instance().setCustomer( customer);
                        }

                        if (!TextUtils.isEmpty(sexId)){
                            customer.sex = Integer.parseInt(sexId);
                            CustomerManager.instance().setCustomer( customer);
                        }

                    }

                    CustomerManager.instance().reqGetCustomer();


                    hideWaiting();

                    // The guide type is read when the response arrives, not when the request was
                    // sent.
                    if (CustomerManager.instance().mGuideType==CustomerManager.typePassenger){
                        // Each choice in the dialog opens WorkActivity with the action "gowork" or
                        // "offwork", finishes this screen and clears the guide mode so the flow is
                        // not repeated.
                        SelectPincheDialog mSelectPincheDialog =new SelectPincheDialog(getActivity());
                        mSelectPincheDialog.ad.setCanceledOnTouchOutside(false);
                        mSelectPincheDialog.setListener(new SelectPincheDialog.SelectPincheListener()
                        {
                            @Override
                            public void selectGoworkPin()
                            {
                                jumpPage(WorkActivity.class,"gowork");
                                finish();
                                CustomerManager.instance().mGuideType = CustomerManager.typeNone;
                            }

                            @Override
                            public void selectOffworkPin()
                            {
                                jumpPage(WorkActivity.class,"offwork");
                                finish();
                                CustomerManager.instance().mGuideType = CustomerManager.typeNone;
                            }
                        });
                    } else if (CustomerManager.instance().mGuideType == CustomerManager.typeDriver){
                        // Driver mode hands control back to the caller's route step. With a null
                        // listener nothing more happens after the waiting indicator is hidden.
                        if (listener != null){
                            listener.onRequestSuccess(null);
                        }
                    } else {
                        // With no guide mode, this screen closes and goTargetActivity forwards to
                        // WorkActivity when the intent asked for it.
                        finish();
                        goTargetActivity();
                    }
                }

                @Override
                public void onRequestError(EDJError error)
                {
                    hideWaiting();
                    showEDJErro(error);
                }
            });
            AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(
                    apiRequest);
        }
    }

    /**
     * Forwards only when the launching intent's action is "gowork" or "offwork", and passes
     * namefill=true so WorkActivity can tell the name has been filled. Any other action, including
     * none, just ends here.
     */
    private void goTargetActivity(){
        String action = getIntent().getAction();
        if (!TextUtils.isEmpty(action) && (action.equals("gowork") || action.equals("offwork"))){
            Bundle b = new Bundle();
            b.putBoolean("namefill", true);
            jumpPage(WorkActivity.class,b,action);
        }
    }

    /**
     * 收到获取地址
     * @param requestCode 1 家庭住址， 2 公司地址
     */
    @Override
    protected void onGetAddress (Address address, int requestCode)
    {
        super.onGetAddress(address, requestCode);
        // A null address, such as a cancelled pick, changes nothing. A picked address is stored,
        // shown, and saved to the customer at once through reqSaveAddress.
        switch (requestCode)
        {
            case HOME_ADDRESS_CODE:
                if (address != null)
                {
                    mStartAddress = address;
                    tx_address_home.setText(mStartAddress.getName());
                    reqSaveAddress(mStartAddress.getLng(),
                            mStartAddress.getLat(), mStartAddress.getName(),
                            0,0,null);
                }
                break;
            case WORK_ADDRESS_CODE:
                if (address != null) {
                    mEndAddress = address;
                    tx_address_company.setText(mEndAddress.getName());

                    reqSaveAddress(0,0,null,
                            mEndAddress.getLng(),
                            mEndAddress.getLat(), mEndAddress.getName());
                }
                break;

        }
    }

    /**
     * Start is home and end is work. Set from the customer, the kept route or onGetAddress, and read by
     * reqCreatRoute and reqModifyDriverRoute for name, lng and lat.
     */
    Address mStartAddress;
    Address mEndAddress;

    /**
     * Sends the route query and hands the resulting list to the caller's listener unchanged,
     * including any error.
     */
    private void reqQueryDriverRoute(ApiRequest.ApiRequestListener listener){
        ApiArrayRequest<DriverRoute> apiRequest =
                RequestFactory.creatQueryDriverRouteRequest(0L,String.valueOf(0),String.valueOf(1));
        apiRequest.setListener(listener);
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(
                apiRequest);
    }


    /**
     * Creates the route from the picked times and the two Address fields. Both time strings must
     * be non-empty, or only a toast is shown. mStartAddress and mEndAddress must be set, which the
     * callers' address-text checks ensure.
     */
    private void reqCreatRoute(){
        if (!TextUtils.isEmpty(mGoWorkTime) && !TextUtils.isEmpty(mOffWorkTime)){
            showWaiting();
            ApiJsonRequest apiRequest =
                    RequestFactory.creatCreateDriverRouteRequest("1","1",
                            mGoWorkTime,
                            mOffWorkTime,
                             mStartAddress.getName(), String.valueOf( mStartAddress.getLng()), String.valueOf(mStartAddress.getLat()),
                             mEndAddress.getName(), String.valueOf( mEndAddress.getLng()), String.valueOf(mEndAddress.getLat())

                    );
            apiRequest.setListener(new ApiRequest.ApiRequestListener()
            {
                @Override
                public void onRequestSuccess(Object response)
                {
                    hideWaiting();
                    goNextStep();
                }

                @Override
                public void onRequestError(EDJError error)
                {
                    hideWaiting();
                    // Error code 88 is handled like success and moves on to the next step. Any
                    // other error is shown.
                    if (error instanceof  EDJApiError){
                        EDJApiError edjerro = (EDJApiError)error;
                        if (edjerro.getErrorCode()==88){
                            goNextStep();
                        }else  {
                            showEDJErro(error);
                        }
                    } else {
                        showEDJErro(error);
                    }
                }
            });
            AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(
                    apiRequest);
        }else {

            AppInfo.showToast(getActivity(),"时间未选择");
        }

    }
    /**
     * Updates the stored route with the given id using the same time and address fields as
     * reqCreatRoute. No time check is made here because the loaded route already supplied both
     * times.
     */
    private void reqModifyDriverRoute(String routeId){
        showWaiting();
        ApiJsonRequest apiRequest =
                RequestFactory.creatModifyDriverRouteRequest(
                        routeId,
                        1, 1,
                        mGoWorkTime,
                        mOffWorkTime,
                             mStartAddress.getName(), String.valueOf( mStartAddress.getLng()), String.valueOf(mStartAddress.getLat()),
                             mEndAddress.getName(), String.valueOf( mEndAddress.getLng()), String.valueOf(mEndAddress.getLat())

                );
        apiRequest.setListener(new ApiRequest.ApiRequestListener()
        {
            @Override
            public void onRequestSuccess(Object response)
            {
                hideWaiting();
                goNextStep();
            }

            @Override
            public void onRequestError(EDJError error)
            {
                hideWaiting();
                showEDJErro(error);
            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(
                apiRequest);
    }

    /**
     * Leaves for CarerCertificationActivity only in guide type 2. In other modes the route calls finish
     * without navigating.
     */
    private void goNextStep(){
        // Only driver mode navigates to CarerCertificationActivity and closes this screen. In
        // other modes a successful route call leaves the screen open.
        if (CustomerManager.instance().mGuideType==CustomerManager.typeDriver){
            jumpPage(CarerCertificationActivity.class);
            finish();
        }
    }

    /**
     * Clearing the guide mode after leaving means a later opening of this screen starts in the
     * mode with no guide.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        CustomerManager.instance().mGuideType = CustomerManager.typeNone;
    }
}
