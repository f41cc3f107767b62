/*
 * Holds fixed values for the rest of the program: font paths, preference and extra keys, numeric
 * status, role and request codes, date patterns and user-facing messages. Nothing here runs or
 * keeps state. Integer groups reuse small values such as 0, 1 and 2, so a code only has meaning
 * beside the field it is compared with.
 */
package com.norvorix.constants;

/**
 * Fields of an interface are implicitly public, static and final, and these are compile-time
 * constants, so Java copies their values into every class that reads them; a changed value reaches
 * a class only once that class is recompiled.
 */
public interface Appconstants {
    String USER_IMAGE_NAME = "userImage.jpg";
    /**
     * The path carries the fonts folder, while RALEWAY_REGULAR_NAME below is the bare file name of
     * the same font, so the two are not interchangeable.
     */
    String RALEWAY_REGULAR = "fonts/RalewayRegular.ttf";
    String RALEWAY_LIGHT = "fonts/RalewayLight.ttf";
    /**
     * Despite the name, this resolves to the semi-bold font file.
     */
    String RALEWAY_BOLD = "fonts/RalewaySemiBold.ttf";
    String RALEWAY_REGULAR_NAME = "RalewayRegular.ttf";

    String PROPERTY_REG_ID = "registration_id";
    /**
     * Same string as appVersionKey further down, so reads and writes under either constant hit one
     * entry.
     */
    String PROPERTY_APP_VERSION = "appVersion";
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * The preference file name contains a space; a store opened with a differently spelled name is
     * a separate store.
     */
    String SHARED_PREFERENCES = "shared preference";

    String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    String TAG = "Norvorix";
    int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    int SPLASH_TIME_OUT = 1000;

    /**
     * Verification flags are 0 and 1; the same numbers also serve as role, payment and
     * request-state codes elsewhere in this interface.
     */
    int NOT_VERIFIED_CUSTOMER = 0;
    int VERIFIED_CUSTOMER = 1;

    /**
     * Role codes start at 1, so 0 is not a valid role here.
     */
    int STYLIST = 1;
    int MANAGER = 2;

    /**
     * Eligibility runs from 0 to 3: 0 means not eligible, 1 and 2 both mean wanting stylist use
     * and differ only in profile completeness, and 3 means a complete profile without stylist use.
     */
    int NOT_ELIGIBLE_AS_STYLIST = 0;
    int WANT_TO_USE_AS_STYLIST_BUT_PROFILE_INCOMPLETE = 1;
    int WANT_TO_USE_AS_STYLIST_AND_PROFILE_COMPLETE = 2;
    int DOES_NOT_WANT_TO_USE_AS_STYLIST_AND_PROFILE_COMPLETE = 3;
    String NORVORIX_CREATIONS_KEY = "Norvorix Creations";
    String MY_CREATIONS_KEY = "My Creations";
    String CREATIONS_KEY = "Creations";
    String CATEGORIES_KEY = "Categories";
    String NO_UPCOMING_APPOINTMENTS = "No upcoming Appointments";
    String NO_PAST_APPOINTMENTS = "No Past Appointments";
    String SERVICES_LIST_EMPTY = "Please select a service to book";
    int SCAN_REQUEST_CODE = 1482;

    /**
     * Payment states run from 1 to 3, with 1 meaning payment is still pending.
     */
    int PAYMENT_PENDING = 1;
    int PAYMENT_BY_CARD = 2;
    int PAYMENT_BY_CASH = 3;
    int REQUEST_CODE_PAYMENT = 6453;

    String DELIMITER = ",";
    String FOR = " for ";

    String PERSONAL_RESERVATION = "Walkin Customers";


    /********** DAYS *******************/

    int DAY_VIEW = 1;
    /**
     * The view values are 1, 7 and 30, so the month constant is a flat 30 rather than the length
     * of any calendar month.
     */
    int WEEK_VIEW = 7;
    int MONTH_VIEW = 30;

    int REQUEST_PENDING = 1;
    int REQUEST_DECLINED = 2;
    /**
     * Confirmed is 0 while pending is 1 and declined is 2, so the numeric order does not follow
     * the order of declaration.
     */
    int REQUEST_CONFIRMED = 0;

    int MIN_SERVICE_CHANGE = 5;
    int MIN_DISCOUNT_CHANGE = 5;
    /**
     * Discount is bounded to the range 0 to 100, both ends included by these constants.
     */
    int MIN_DISCOUNT = 0;
    int MAX_DISCOUNT = 100;
    int DEFAULT = 0;
    /**
     * Chooses which quantity a shared control changes: 0 for service duration, 1 for discount.
     */
    int TYPE_SERVICE_DURATION = 0;
    int TYPE_DISCOUNT = 1;

    String SALON_VIEW = "salon view";

    String SERVICE_NAME_EMPTY = "Enter valid Service Name";
    String USERNAME_EMPTY = "Please Enter Username";
    String OLD_PASSWORD_EMPTY = "Please Enter Old Password";
    String NEW_PASSWORD_EMPTY = "Please Enter new Password";
    String CONFIRM_PASSWORD_EMPTY = "Please confirm Password";
    String PASSWORD_NOT_MATCH = "Password do not match";

    String GET_SALON_ID_KEY="business_id";

    String DELETE_TITLE = "Delete ";
    String EDIT_DIALOG_TITLE = "Edit ";

    int SALON_NAME_REQUEST = 100;
    /**
     * Equal to SALON_NAME_REQUEST, GET_CUSTOMER_REQUESTCODE and REQUEST_CAMERA, all 100, so a
     * result handler has to tell these apart by more than the number.
     */
    int SALON_ADDRESS_REQUEST_CODE = 100;
    int SIDE_VIEW = 400;
    /**
     * FRONT_VIEW is 200, the same value as SELECT_FILE and GET_SERVICE_REQUESTCODE.
     */
    int FRONT_VIEW = 200;

    int INSIDE_VIEW=300;
    int INCREMENT = 0;
    int DECREMENT = 1;
    String SALON_ADDRESS = "salon address";

    String SELECT_CATEGORY_UPPER_LAYOUT_TEXT_MANAGER = "Add service categories to get started\nYou can add more later";

    String SELECT_CATEGORY_UPPER_LAYOUT_TEXT_STYLIST = "Add service categories to get started";
    String SALON_MEDIA_INFO_TITLE = "Social Media Info";
    String PASSWORD_EMPTY = "Please Enter Password";
    String DATE_KEY_MONTH = "Month View";
    String DATE_KEY_WEEK = "Week View";
    String REVIEW_KEY = "review";
    /********** SERVICE SCREEN ****************/
    String SELECT_CUSTOMER_SCREEN_FROM_FRAGMENT = "screen with details";
    String SERVICE_SCREEN_FROM_SALON_PROFILE_ACTIVITY = "from More";
    /**
     * SERVICE_SCREEN_FROM_SALON_PROFILE_ACTIVITY and SELECT_AVAILABILITY_SCREEN_FROM_MORE_ACTIVITY
     * are the same string, "from More", so a check for one also matches the other.
     */
    String SETUP_FOR_STYLIST="setup for stylist";
    int ADD_SERVICE_REQUEST_CODE = 1000;
    int EDIT_SALON_INFO_REQUEST_CODE = 2345;
    int CHANGE_ROLE_REQUESTCODE = 2000;
    int SELECT_FILE = 200;
    int MAX_IMAGES = 4;
    String EDIT_PERSONAL_INFO_TITLE = "Edit Personal Info";

    /**
     * Twelve weeks equals 84 days.
     */
    int MAX_APPOINTMENT_WEEKS = 12;

    /********** CODES ******************/

    int ADD_APPOINTMENT_FROM_MANAGER_FLAG = 2;
    /**
     * The notification codes in this group are 1, 2, 3, 4, 5, 7, 10, 13, 15, 16, 17, 18 and 20,
     * all distinct, so one integer identifies one notification kind.
     */
    int ADD_APPOINTMENT_FROM_CUSTOMER = 5;
    int CANCEL_APPOINTMENT_PUSH_FOR_STYLIST = 7;
    int EDIT_APPOINTMENT_PUSH_FOR_STYLIST = 10;
    int CANCEL_APPOINTMENT_FOR_STYLIST = 13;
    int APPOINTMENT_CONFIRMATION_PUSH_FROM_MANAGER = 15;
    int UPDATE_APPOINTMENT_FOR_STYLIST = 16;
    int CASH_PAYMENT_CONFIRMATION_PUSH_FOR_STYLIST = 17;
    int CARD_PAYMENT_CONFIRMATION_PUSH_FOR_STYLIST = 18;
    int BEFORE_APPOINTMENT_REMINDER_FLAG = 1;
    int DECLINED_BY_MANAGER = 20;

    int ACCOUNT_APPROVAL = 3;
    int BUSINESS_APPROVAL = 4;
    int ADD_APPOINTMENT_CODE = 500;
    int APPOINTMENT_INCOMPLETE = 0;
    int APPOINTMENT_COMPLETE = 1;
    int REP_DELAY = 2;
    String NOTIFICATION_ID_KEY = "Notification id";
    String SELECT_STYLIST_ERROR = "Please select a stylist first. ";
    int EXISTING_STAFF_MODE = 0;
    int NEW_STAFF_MODE = 1;
    /**
     * Lower bound for year choices; the upper end is not set here.
     */
    int MIN_YEAR_FOR_DROPDOWN = 1930;
/********** FORMATS  ****************************/
    String DD_MMM_YYYY = "dd MMM yyyy";
    /**
     * Pattern letters are case-sensitive: "hh" gives a 12-hour clock with an AM/PM marker from
     * "a", so hour 14 prints as "02" plus PM, while "HH" below prints "14"; "MM" is month and "mm"
     * is minutes.
     */
    String HH_MM_A = "hh:mm a";
    String MMM_D_YYYY = "MMM d, yyyy";
    String YYYY_MM_dd = "yyyy-MM-dd";
    String YYYY_MM_dd_HH_mm_ss ="yyyy-MM-dd HH:mm:ss";
    String HEADER_DATE_FORMAT = "EEEE dd MMM, yyyy";
/********* MONTHS *********************************/
    int JAN = 1, FEB = 2, MAR = 3, APR = 4, MAY = 5, JUN = 6, JUL = 7, AUG = 8, SEP = 9, OCT = 10, NOV = 11, DEC = 12;

    int WEEK_EVENT_SIZE = 10;
    int DAY_EVENT_SIZE = 14;
    int DAY_TEXT_SIZE = 12;
    /********* CONFIRMAIONS  *********************************/
    String PAYMENT_CONFIRMED = "Payment Confirmed";

    /********** START TIME  *********************************/
    int START = 0;
    /**
     * START and END are 0 and 1, picking which end of a time range a value belongs to.
     */
    int END = 1;

    int OPENING_HOUR = 9;
    /**
     * The leading space lets a number be joined directly, so 30 plus this gives "30 min".
     */
    String MINUTES = " min";

    String DURATION_KEY = "duration";
    String MENU_KEY="Menu Selected Button";
    /********** DATE MODE  *******************************/
    String MODE_KEY = "mode";
    String START_TIME_KEY = "start time";
    String START_DATE_KEY = "start date";
    String END_TIME_KEY = "end time";
    String END_DATE_KEY = "end date";

    /**
     * Smallest service duration, 15, is three steps of MIN_SERVICE_CHANGE, which is 5.
     */
    int MIN_SERVICE_DURATION = 15;

    String SELECT_CUSTOMER_TITLE = "Select Customer";
    String ADD_APPOINTMENT_TITLE = "Add Appointment";
    String STAFF_MODE = "staff_mode";
    String EXISTING_STAFF = "Existing Staff";
    String NEW_STAFF = "New Requests";
    String STAFF_REQUEST_LIST = "staff request list";
    String NEW_STAFF_REQUEST = "New Staff Requests";
    int CUSTOMER_DETAILS_REQUESTCODE=900;

    String GET_CUSTOMER_KEY = "Customer";
    String SELECT_ADDRESS_TITLE = "Location";
    String GET_SALON_NAME_KEY = "SalonName";
    String SALON_LOCATION_KEY = "salon location";
    String CATEGORY_DEFAULT_CHOICE = "Choose Category";
    String CUSTOMER_NAME_DEFAULT_CHOICE = "Customer";
    String CUSTOMER_NAME_EMPTY = "Please Choose a Customer";
    String SELECT_SERVICE_TITLE="Services";
    /********** Services Screen  *******************************/
    String SERVICES_LIST_KEY = "service list";
    String ADD_SALON_TITLE = "ADD SALON INFO";

    String CANNOT_DELETE_STYLIST="Stylist has upcoming appointments...\n Cannot delete staff...";

    /**
     * Positions within a service record: the name at 0 and the cost at 1.
     */
    int SERVICE_NAME_INDEX=0;
    int SERVICE_COST_INDEX=1;
    String SELECT_SLOT_TITLE="Select Slot";
    String APPOINTMENT_DETAILS="Appointment Details";
    String STAFF_DETAILS="Staff Details";

    String NOTES_EMPTY = "Please enter some notes";
    String COST_EMPTY = "Enter valid Cost";
    String SELECT_AVAILABILITY_SCREEN_FROM_MORE_ACTIVITY = "from More";

    String DESCRIPTION_EMPTY = "Enter valid Description";

    String FEATURE_NOT_AVAILABLE="This feature is not available yet. Please Wait for next Update";
    /********** DELETE *******************************/
    String FETCHING_APPOINTMENT_MESSAGE = "Fetching Appointments...";
    String FETCHING_DATA_MESSAGE = "Fetching Data...";
    String DELETE_CATEGORY_MESSAGE = "Deleting this category will delete all the associated services.\nAre you sure you want to delete it?";
    String DELETE_SERVICE_MESSAGE = "Are you sure you want to delete this?";
    /********** EDIT *******************************/
    String EDIT_SERVICE_TITLE = "Edit Service";
    String EDIT = "edit";
    String PAST_APPOINTMENT_REMOVE_ERROR = "Cannot Cancel Appointment in the past!";
    String PAST_APPOINTMENT_ADD_ERROR = "Cannot add Appointment in the past!";
    String EVENT_ADD_FAILURE_MESSAGE = "Failed to add appointment";

    String CALENDAR_PREFERENCES = "Calendar date";
    /********* GET SERVICE  *********************************/
    int GET_SERVICE_REQUESTCODE = 200;

    /********* GET CUSTOMER *********************************/
    int GET_CUSTOMER_REQUESTCODE = 100;

    /********* Saloon Info  *********************************/
    String SALON_OBJECT = "salon";

    String CHECKOUT = "Checkout";

    String CHECKOUT_DIRECTLY_TITLE = "Checkout Directly";

    /********* Notifications  *********************************/
    String NOTIFICATION = "Notification";
    String EXTRA_MESSAGE = "message";
    String NAME_NOT_SPECIFIED = "Name Not Specified";
    /********* Actionbar title  *********************************/
    String CLIENT_INBOX = "Client Inbox";
    String SALON_SEARCH_TITLE = "Search";
    /********* EXTRA INFO  *********************************/
    String SALON_IMAGE_POSITION = "position";
    String SALON_IMAGES = "image list";
    int REQUEST_CAMERA = 100;

    String SHARE_TEXT_KEY = "share";
    String SHARE_TEXT = "I've just found Legendary Salons and Spas collection on #Norvorix. http://www.salonapp.example/";
    String CUSTOMER_WHATSAPP_TEXT = " Hey, I am trying to book you through Norvorix platform. Shall we discuss?";

    String REQUEST_TIMED_OUT_MESSAGE = "Request timed out. You can only decline now.";

    /********* USER KEYS  *********************************/
    String accessTokenKey = "access_token";
    String appVersionKey = "appVersion";
    String businessCompletionStatusKey = "businessCompletionStatus";
    String businessIDKey = "businessID";
    String businessNameKey = "businessName";
    String currencyKey = "currency";
    String defaultStylistIDKey = "defaultStylistID";
    String isStylistAlsoKey = "isStylistAlso";
    String userCompletionStatusKey = "userCompletionStatus";
    String userDefaultTypeKey = "userDefaultType";
    String userFullNameKey = "userFullName";
    String userIDKey = "userID";
    String userImageKey = "userImage";
    String userNameKey = "userName";
    String userTypeKey = "userType";
}
