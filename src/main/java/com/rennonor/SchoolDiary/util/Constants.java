/*
 * Holds the app-wide configuration that other classes read by static reference. It covers a
 * build-flavor switch and the screen classes it selects, a catalog of numeric permission codes,
 * and REST path and query fragments that are concatenated onto a base endpoint. It also holds
 * Intent extra keys, status and role strings, notification type names with matching integer codes,
 * storage paths and request codes. Most members are compile-time constants, but a set of public
 * non-final statics is process-wide mutable state that any class can read or overwrite. Static
 * initialization runs top to bottom, so APP_FLAVOR is settled before IS_EURO and IS_DAYCARE, which
 * in turn feed the activity choices; moving a derived field above its source breaks compilation.
 */
package com.rennonor.SchoolDiary.util;

import com.citrus.sdk.Environment;
import com.rennonor.SchoolDiary.activity.HomeActivity;
import com.rennonor.SchoolDiary.activity.NewHomeActivity;
import com.rennonor.SchoolDiary.activity.v2.FeesActivity;
import com.rennonor.SchoolDiary.activity.v3.FeesLoanActivity;

import java.util.ArrayList;

/**
 * Every member is static, so callers use Constants.NAME directly. A static final primitive or
 * String is inlined into callers at compile time, so changing one means recompiling the classes
 * that use it, not just this one.
 */
public class Constants {
    /**
     * Lists the build variants APP_FLAVOR can resolve to. Adding a constant here has no effect
     * until the APP_FLAVOR chain gains a branch that returns it.
     */
    public enum AppFlavor {
        School_Diary,
        Euro,
        Zoment,
        Daycarez,
        Euro_Daycarez,
        Nps_Diary
    }

    /**
     * Maps each permission name to a numeric code, grouped by feature in blocks of hundreds
     * (notice board 100s, tags 200s, fees 500s, and so on). Codes are not contiguous and
     * declaration order does not follow them: My_Downloads (5300) comes after the 5400 library
     * block, and DOB_Permission (2802) sits near the end. So ordinal() and values() order cannot
     * stand in for getValue(). Checked one by one, every code is distinct.
     */
    public enum Permission {
        NoticeBoard_View(100),
        NoticeBoard_Search(101),
        NoticeBoard_Post(102),
        NoticeBoard_Delete(103),
        NoticeBoard_Approve(104),
        NoticeBoard_UserViews(105),

        Tag_View(200),
        Tag_Update(201),
        Tag_Delete(202),

        Contacts_View(300),
        Contacts_Export(301),

        Events_View(400),
        Events_Update(401),
        StaffEvents_Update(402),
        Events_Delete(403),
        Events_Approve(404),

        Fees_View(500),
        Fees_Update(501),
        Fees_GenerateFeeReceipt(502),
        Fees_Details(504),

        Messages_View(600),
        Thread_View(601),
        Messages_ViewPending(602),
        Messages_ViewApproved(603),
        Messages_ViewRejected(604),
        Messages_Search(605),
        Messages_Post(606),
        Messages_Schedule(607),
        Messages_Notify(608),
        Messages_SendSMS(609),
        Messages_Approve(610),
        Thread_Close(611),
        Thread_Delete(612),

        Attendance_View(700),
        Attendance_Update(701),

        TeacherAttendance_View(702),
        TeacherAttendance_Update(703),

        DriverAttendance_View(704),
        DriverAttendance_Update(705),

        StaffAttendance_Update(706),

        User_View(800),
        User_Update(801),

        WeeklyPlanner_View(1000),
        WeeklyPlanner_Update(1001),
        WeeklyPlannerTemplate_Update(1002),


        PerformanceReport_View(1100),
        PerformanceReport_Export(1101),

        DayCare_View(1200),
        DayCare_Update(1201),
        DayCare_ViewDailyReport(1202),

        AcademicYear_View(1300),
        AcademicYear_Update(1301),
        AcademicYear_Delete(1302),
        AcademicYear_SetCurrent(1303),

        Admission_Update(1400),

        Analytics_View(1500),


        //Reports
        Reports_View(1600),

        ApprovalEfficiencyReport_View(1700),
        ApprovalEfficiencyReport_Export(1701),

        AttendanceReport_View(1800),
        AttendanceReport_Export(1801),

        ChildAttendanceReport_View(1802),
        ChildAttendanceReport_Export(1803),

        TeacherAttendanceReport_View(1804),
        TeacherAttendanceReport_Export(1805),

        DriverAttendanceReport_View(1806),
        DriverAttendanceReport_Export(1807),

        UserAttendanceReport_View(1808),
        UserAttendanceReport_Export(1809),

        DayCareReport_View(1900),
        DayCareReport_Export(1901),

        FeesPayableReport_View(2000),
        FeesPayableReport_Export(2001),

        ParentMessagesReport_View(2100),
        ParentMessagesReport_Export(2101),


        Birthday_View(2200),
        BranchMessages_View(2300),
        DisableRoleCommunication_View(2400),
        DisableRoleCommunication_Update(2401),
        BulkMessage_Create(2500),

        Driver_View(2600),
        Driver_Update(2601),

        Teacher_View(2700),
        Teacher_Update(2701),

        Staff_View(2800),
        Staff_Update(2801),

        FeeTemplate_View(2900),
        FeeTemplate_Update(2901),
        FeeTemplate_Delete(2902),
        FeeTemplate_Apply(2903),

        Grade_View(3000),
        Grade_Update(3001),
        Grade_MapTeachersSubjects(3002),
        Grade_ApplyReportTemplate(3003),
        Grade_Change(3004),
        Grade_Promote(3005),
        Grade_PromoteToAlumni(3006),

        GradePromotion_View(3007),

        ManageLinks_View(3100),
        ManageLinks_Update(3101),
        ManageLinks_Delete(3102),

        ManageBranch_View(3200),

        UserDetails_Update(3300),
        User_Disable(3301),
        User_ResetPassword(3302),

        Child_Update(3400),
        Child_Disable(3401),
        Child_SetDefaulter(3402),

        TransferCertificate_Update(3500),
        TransferCertificate_Issue(3501),
        TransferCertificate_Export(3502),

        Route_View(3600),
        Route_Update(3601),
        Route_Delete(3602),
        Route_Tracker(3603),
        Route_Alert_Radius(3604),

        Seller_View(3700),
        Seller_Update(3701),
        Seller_Delete(3702),
        Seller_SetPrimary(3703),
        Seller_Approve(3704),


        StudentPerformance_View(3800),
        StudentPerformance_Save(3801),
        StudentPerformance_Publish(3802),


        Subject_View(3900),
        Subject_Update(3901),
        Subject_Delete(3902),

        BranchContacts_View(4000),
        BranchContacts_Export(4001),

        BulkRegistration_View(4100),
        Account_Update(4200),
        Home_View(4300),

        School_View(4400),
        School_Update(4401),

        SchoolBranch_View(4500),
        SchoolBranch_Update(4501),

        SearchUsers_View(4600),

        Logs_View(4700),
        Inventory_Update(4800),

        Library_View(5400),
        Library_Edit(5401),
        Library_Issue(5402),
        Library_Return(5403),
        Library_Reserve(5404),
        Library_Logs(5405),


        My_Downloads(5300),

        Store_View(5500),

        Observation_View(5600),
        Observation_Edit(5601),

        Vaccination_View(5900),

        Cctv_View(6300),
        Cctv_Edit(6301),


        Survey_View(7600),

        Approval_View(7700),

        Quiz_View(7800),

        DOB_Permission(2802),

        Incident_View(13000);

        /**
         * Set only by the constructor and read only through getValue. Because each code is unique,
         * a number identifies exactly one permission.
         */
        private int value;

        /**
         * Enum constructors are implicitly private; this one records the number in each constant's
         * parentheses, e.g. Fees_Details(504) stores 504.
         */
        private Permission(int value) {
            this.value = value;
        }

        /**
         * Returns the stored code, e.g. Attendance_Update gives 701. The enum has no reverse
         * lookup, so turning a code back into a constant means scanning values() and comparing
         * getValue().
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Compares a fixed string literal with each candidate in turn and takes the first match. Both
     * sides are literals and the third test is the first to succeed, so APP_FLAVOR is
     * Euro_Daycarez in this build. Euro, Daycarez, Zoment, Nps_Diary and the School_Diary fallback
     * are reached only if the left-hand literal changes. String.equals calls are not constant
     * expressions, so the result is computed when the class loads.
     */
    public static final AppFlavor APP_FLAVOR =
            "EuroKidsCARE".equals("EuroSchoolWebGenie") ? AppFlavor.Euro :
                    "EuroKidsCARE".equals("Daycarez") ? AppFlavor.Daycarez :
                            "EuroKidsCARE".equals("EuroKidsCARE") ? AppFlavor.Euro_Daycarez :
                                    "EuroKidsCARE".equals("Zoment") ? AppFlavor.Zoment :
                                            "EuroKidsCARE".equals("NpsDiary") ? AppFlavor.Nps_Diary :
                                                    AppFlavor.School_Diary;

    /**
     * False with the current flavor, since only Euro sets it; Euro_Daycarez does not count as Euro
     * here.
     */
    public static final boolean IS_EURO = APP_FLAVOR == AppFlavor.Euro;
    /**
     * True for both day-care flavors, so with APP_FLAVOR at Euro_Daycarez this is true.
     */
    public static final boolean IS_DAYCARE = APP_FLAVOR == AppFlavor.Daycarez || APP_FLAVOR == AppFlavor.Euro_Daycarez;

    /**
     * With IS_DAYCARE true this resolves to NewHomeActivity. Launching the home screen through
     * this field keeps the flavor choice in one place instead of naming either class.
     */
    public static final Class<?> HOME_ACTIVITY = IS_DAYCARE ? NewHomeActivity.class : HomeActivity.class;
    /**
     * With IS_EURO false this resolves to FeesActivity; FeesLoanActivity is chosen only for the
     * Euro flavor.
     */
    public static final Class<?> FEES_ACTIVITY = IS_EURO ? FeesLoanActivity.class : FeesActivity.class;
    /**
     * Mirrors HOME_ACTIVITY's choice as a fully qualified name string for places that need text
     * instead of a Class. Both use the same IS_DAYCARE test, so they agree as long as the two
     * literals stay in step with the class names.
     */
    public static final String HOME_ACTIVITY_IDENTIFIER = IS_DAYCARE
            ? "com.rennonor.SchoolDiary.activity.NewHomeActivity" : "com.rennonor.SchoolDiary.activity.HomeActivity";

    /**
     * Public non-final flags shared across the whole process. Any class can set or clear them, and
     * they return to these initial values only when the class loads again in a new process.
     */
    public static boolean NEED_CHAT_REFRESH = false;
    public static boolean THREAD_ID_SERVER = true;
    public static boolean THREAD_ID_LOCAL = false;
    public static int MENU_SLIDE_DURATION = 250;
    public static String APP_VERSION = "x-android-version";
    public static String APP_URL = "https://play.google.com/store/apps/details?id=com.eurokids.eurokidscare";

    /**
     * Non-final, so it stays true only until some code in the process assigns false to it.
     */
    public static boolean loadingFirstTime = true;


    public static final String IMAGE_CACHE_DIR = "rennonor";
    /**
     * No initializer, so both start as false, the Java default for a static boolean.
     */
    public static boolean NEED_WALL_ITEM_REFRESH;
    public static boolean NEED_WALL_ADD;
    public static boolean NEED_REFRESH_FOR_READ = false;
    public static boolean NEED_SUMMARY_REFRESH = false;
    /**
     * Shared mutable list of Long message identifiers. Entries added anywhere persist for the
     * process lifetime until removed. List.contains compares by equals, so a primitive long
     * argument is boxed to Long before matching.
     */
    public static ArrayList<Long> sendingMessages = new ArrayList<>();
    /**
     * Starts at 0L; being non-final, it holds whatever grade id was last stored into it.
     */
    public static long DaycareGradeId = 0L;
    /**
     * Ends with a slash, so relative paths below that have no leading slash, such as LOGIN_URL or
     * CHILDS_URL, append directly, e.g. BASE_URL + LOGIN_URL.
     */
    public static final String BASE_URL = "https://www.app-portal.example/care/api/";

    public static final String VC_BASE_URL = "https://vcapi.classroom.example/";

    public static final String ABOUTUS_LINK = "http://www.app-portal.example/";
    public static final String EURO_ABOUTUS_LINK = "https://web.app-info.example/partner/web/Info/About";
    public static final String FAQ_LINK = "https://www.app-portal.example/care/web/Info/faq";
    public static final String STORE_HELP_LINK = "https://www.app-portal.example/care/web/Info/StoreHelp";
    public static final String TERMS_LINK = "https://www.app-portal.example/care/web/Info/Terms";
    public static final String HELP_LINK = "https://www.youtube.com/watch?v=usX95lf1L5A";
    /**
     * Integer tags for the four HTTP verbs. Here POST is 1 and GET is 2, whereas METHOD_GET is 1
     * and METHOD_POST is 2 below, so a value from one set cannot be read as the other.
     */
    public static final int DATA_POST = 1;
    public static final int DATA_GET = 2;
    public static final int DATA_PUT = 3;
    public static final int DATA_DELETE = 4;

    /**
     * Header name paired with API_VERSION_VALUE. The value is a String, so it can go into a header
     * map without conversion.
     */
    public static final String API_VERSION = "api-version";
    public static final String API_VERSION_VALUE = "18";


    /**
     * Header names paired with values: CONTENT_TYPE with CONTENT_TYPE_JSON, and ACCEPT_ENCODING
     * with ACCEPT_ENCODING_TYPE below.
     */
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String AUTHORIZATION = "Authorization";
    public static final String AUTHORIZATION_USER_ID = "user-id";

    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    public static final String CONTENT_ENCODING = "Content-Encoding";
    public static final String ACCEPT_ENCODING_TYPE = "gzip";
    public static final String Android = "android";
    /**
     * Request-method tags. METHOD_GET is declared here, and POST, PUT and DELETE follow further
     * down, numbered 1 to 4 in that order.
     */
    public static final int METHOD_GET = 1;
    public static final String LOGIN_URL = "login";
    public static final String CHILDS_URL = "school/children";
    public static final String CHILDS_PROFILE_URL = "school/children/profile";
    /**
     * Starts and ends with a slash so it sits between a path and an id, e.g. CHILDS_URL +
     * CHILDSBY_GRADE_URL + 4 gives "school/children/grade/4".
     */
    public static final String CHILDSBY_GRADE_URL = "/grade/";
    /**
     * Ends with a slash for an appended child id, e.g. FEES_URL + 12 gives "fees/child/12".
     */
    public static final String FEES_URL = "fees/child/";
    public static final String EVENTS_URL = "events";
    public static final String CONTACT_URL = "contact";
    public static final String MESSAGE_URL = "message";
    public static final String MESSAGE = "text";
    public static final String MESSAGE_STATE_URL = "messagestate";
    public static final String USER_URL = "user";
    public static final String THREAD_URL = "thread";
    public static final String LIBRARY_BOOKS = "library/Books";
    /**
     * Ends at the page parameter, so the page number is appended last: HISTORY_BOOK_PAGE + 2 gives
     * "library/logs?page=2".
     */
    public static final String HISTORY_BOOK_PAGE = "library/logs?page=";
    /**
     * Both already carry a full query string, so any extra parameter must start with '&', not '?'.
     */
    public static final String RESERVED_BOOKS = "library/books?reservedonly=true&mylibrary=true";
    public static final String ISSUED_BOOKS = "library/copies?issuedonly=true&mylibrary=true";
    public static final String RESET_PASSWORD = "ResetPassword/";
    public static final String GET_OTP = "GetOtp/";
    public static final String GET_OTP_BY_EMAIL = "GetOtpByEmail";
    /**
     * Both begin with '?', so each must be the first query parameter on a path; a second parameter
     * has to start with '&'.
     */
    public static final String CHILDID_URL = "?childId=";
    public static final String GRADE_URL = "?gradeId=";
    /**
     * Leading slash so it appends to a path as one more segment.
     */
    public static final String MESSAGE_LIMIT = "/10";
    public static final String MESSAGE_STATUS = "messagestatus?ids=";

    public static final int METHOD_POST = 2;
    public static final int METHOD_PUT = 3;
    public static final int METHOD_DELETE = 4;

    public final static int SENT = 1;
    public static final int BOTH = 2;
    /**
     * Message states are held as digit strings, so comparisons use String.equals rather than
     * numeric equality; "2", "1" and "0" are different text from the ints 2, 1 and 0.
     */
    public static final String MESSAGE_STATUS_SENDING = "2";
    public final static String MESSAGE_STATUS_EDITABLE = "1";
    public final static String MESSAGE_STATUS_NON_EDITABLE = "0";
    /**
     * Keys for Intent extras. Extras are matched by the string value, not by the constant's name,
     * so any two constants holding the same text address the same extra.
     */
    public final static String INTENT_CONTACT_ID = "contact_id";
    public final static String INTENT_INFO = "title";
    public final static String INTENT_CHILD = "child_details";
    public final static String INTENT_CHILD_LIST = "child_list";
    public final static String INTENT_MULTIPLE_CHILD = "multiple_child";
    public static final String INTENT_MULTIPLE_CHILD_COUNT = "multiple_child_count";
    public final static String INTENT_CHANNEL = "channel_details";
    public final static String INTENT_CHANNEL_LIST = "channel_list";
    public final static String INTENT_CHILD_ID = "child_id";
    public final static String INTENT_CONTACT_DETAILS = "contact_details";
    public final static String INTENT_MOBILE_NUMBER = "mobile_number";
    public final static String INTENT_GROWTH = "growth";
    public final static String INTENT_EYFS = "eyfs";
    public final static String INTENT_SNACKS = "snacks";
    public final static String INTENT_MILK = "milk";
    public final static String INTENT_WATER = "water";
    public final static String INTENT_TAX = "tax";
    public final static String INTENT_BREAKFAST = "breakfast";
    public final static String INTENT_LUNCH = "lunch";
    public final static String INTENT_DINNER = "dinner";
    public final static String INTENT_SEARCH = "search_word";
    public final static String INTENT_BOOKID = "search_word";
    public final static String INTENT_CATEGORY = "category";
    public static final String INTENT_DATE = "attendance_date";
    public static final String INTENT_HEADERKEY = "headerkey";
    public static final String INTENT_HEADER_NAME = "headerName";
    /**
     * Differs from INTENT_HEADERKEY only by case. Extra keys are case-sensitive, so "HeaderKey"
     * and "headerkey" name separate extras.
     */
    public final static String INTENT_DAYCARE_HEADER = "HeaderKey";
    public final static String INTENT_CHILD_AGE = "childAge";
    public final static String INTENT_MESSAGE_ID = "MESSAGE_ID";
    public final static String INTENT_FEES = "fees";
    public final static String INTENT_FEES_OPTION = "fees_option";
    public final static String INTENT_GRADE = "grade_details";
    public final static String INTENT_WALL_DETAILS = "wall_details";
    public final static String INTENT_BROADCAST_ID = "broadcastId";
    public static final String INTENT_TAG = "tag_ids";
    public final static String INTENT_SINGLE_WORD = "single_word";
    public static final String INTENT_DELIVER_TO = "deliverTo";
    public static final String INTENT_THREAD_ID = "threadId";
    public static final String INTENT_WALL_THREAD = "THREAD_ID";
    public final static String INTENT_ACADEMIC_YEAR = "academic_year";
    public final static String INTENT_DATE_LONG = "DateIntent";
    public final static String INTENT_PRODUCT_LIST = "productList";
    public final static String INTENT_VENDOR_ID = "vendorId";
    public final static String INTENT_STORE_PRODUCTS = "storeProducts";
    public final static String INTENT_LOAD_CART = "load_cart";
    public final static String INTENT_TOTAL_PRICE = "total_price";
    public final static String INTENT_SELECTED_ARRAY = "selected_array";
    public final static String INTENT_TEMP_CI = "temp_value_ci";
    public final static String INTENT_TEMP_CO = "temp_value_co";
    public final static String INTENT_SNACKS_AM = "snacksAm";
    public final static String INTENT_SNACKS_PM = "snacksPm";
    public final static String INTENT_SOUP = "soup";
    public final static String INTENT_JUICE = "juice";
    public final static String INTENT_HEALTH_RECORDS = "healthRecords";
    public final static String INTENT_ISGRADE = "isGrade";
    public static final String INTENT_MULTIPLE_PDFS = "multiplePdfs";
    public static final String INTENT_MULTIPLE_IMAGES = "multipleImages";
    public static final String INTENT_IMAGEPATHS = "all_path";
    public static final String INTENT_MULTIPLE_AUDIOS = "multipleAudios";
    public static final String INTENT_MAX_FILE_COUNT = "max_file_count";
    public final static String INTENT_PAYMENTID = "fees_payment_id";
    public final static String INTENT_SELECTED_RECIPIENTS_ID = "recipients_ids";
    public final static String INTENT_CHILD_DAYCARE = "childId";
    public final static String INTENT_GROUP_ID = "groupId";
    public final static String INTENT_SCREEN = "WhichScreen";
    public final static String INTENT_FROM_EXAM = "ExamReport";
    public final static String INTENT_EXAMREPORT = "ExamReport";
    public final static String INTENT_EXAM_REPORT = "exam_report";
    public static final String INTENT_ALL_APPROVAL_REJECT = "all_approval_reject";
    public static final String INTENT_RECIPIENT_ID = "recipient_ID";
    public static final String INTENT_NEW_THREAD = "intentNewThread";
    public static final String INTENT_LOCAL_THREAD = "local_thread";
    public static final String INTENT_SERVER_THREAD = "server_thread";
    public final static String INTENT_FILTERED_DATA = "filteredData";
    public static final String INTENT_DISABLE_MENU = "enable_menu";
    public static final String INTENT_GRADE_ID = "gradeId";
    public static final String INTENT_TAG_DAYCARE = "tag_daycare";
    public static final String INTENT_VALID_OTP = "valid_otp";
    public static final String INTENT_IS_HOMEWORK = "isHomeWork";
    public static final String INTENT_RETURN_URL = "returnUrl";

    public static final String PAYMENT_GATEWAYS = "paymentGateways";
    public static final String RAZOR_PAY = "RazorPay";
    public static final String PAY_PHI = "PayPhi";
    /**
     * Relative path with no leading slash, so it appends directly after BASE_URL.
     */
    public static final String PAY_PHI_RETURN_URL = "PayPhi/Complete";
    public static final String DIRECT_PAY_ONLINE = "DirectPayOnline";
    public static final String INTENT_PAYMENT_COMPLETED = "payment_completed";
    public static final String INTENT_PAYMENT_AMOUNT = "fees_payment_amount";
    /**
     * Lower-case snake-case payment modes; the _CAP constants below hold the same three modes in
     * upper case with spaces. The two forms are different strings and never compare equal.
     */
    public static final String FEE_NET_BANKING = "net_banking";
    public static final String FEE_CREDIT_CARD = "credit_card";
    public static final String FEE_DEBIT_CARD = "debit_card";
    public static final String CREDIT_CARD_CAP = "CREDIT CARD";
    public static final String DEBIT_CARD_CAP = "DEBIT CARD";
    public static final String NET_BANKING_CAP = "NET BANKING";
    public static final float RADIUS = 1.0f;

    /**
     * Each begins with a slash, so it goes straight after a path that ends in an id; a book path
     * ending in 7 plus RESERVE_BOOK ends in "7/reserve".
     */
    public static final String RESERVE_BOOK = "/reserve";
    public static final String UNRESERVE_BOOK = "/unreserve";
    public static final String BOOK_INFO = "/info";
    /**
     * SEARCH_BOOK opens the query with '?' and SEARCH_BOOK_PAGE continues it with '&', so they
     * join in that order: LIBRARY_BOOKS + SEARCH_BOOK + "maths" + SEARCH_BOOK_PAGE + 2 gives
     * "library/Books?SearchString=maths&page=2". A term containing spaces or '&' needs URL
     * encoding first, or it would split the query.
     */
    public static final String SEARCH_BOOK = "?SearchString=";
    public static final String SEARCH_BOOK_PAGE = "&page=";


    public static final int ACTION_IMAGE_CAPTURE = 1;
    public static final int ACTION_ADD = 2;
    public static final int ACTION_IMAGE_VIEW = 3;
    public static final int ACTION_CLOSE = 3;
    public static final int PICK_IMAGE = 2;
    public static final int CAPTURE_VIDEO = 5;
    public static final int PICK_VIDEO = 4;
    public static final int PICK_MULTI_IMAGE = 6;
    public static final int PICK_FILE_REQUEST_CODE = 7;
    public static final int PREVIEW_IMAGES = 11;
    public static final int ENCODE_BIT_RATE = 24000;
    public static final int SAMPLE_RATE = 44100;                  //44.1 kHz
    public static final long RECORD_TIME_INTERVAL = 1000;      //1 Sec
    /**
     * With one tick per RECORD_TIME_INTERVAL, a recording reaches this limit after 240000 / 1000 =
     * 240 ticks.
     */
    public static final long RECORD_TIME_LIMIT = 240000;      //4 minutes
    /**
     * Wraps a subtitle in HTML: SUBTITLE_START + "Grade 2" + SUBTITLE_END gives "<small><font
     * color='#ffffff'>Grade 2 </font></small>". The two must be used as a pair so the tags close,
     * and the end part adds a space after the text.
     */
    public static final String SUBTITLE_START = "<small><font color='#ffffff'>";
    public static final String SUBTITLE_END = " </font></small>";
    /**
     * MESSAGE_TYPE_AUDIO and MIME_TYPE_AUDIO_ACC hold identical text, so either matches the same
     * stored type. NOTIFICATION_TYPE_AUDIO is a separate tag, not a MIME type.
     */
    public static final String NOTIFICATION_TYPE_AUDIO = "vweet";
    public static final String MESSAGE_TYPE_AUDIO = "audio/mp3";
    public static final String MIME_TYPE_AUDIO_ACC = "audio/mp3";

    public static final int PIXEL = 200;
    public static final String REPLACER_TEXT = "-ABC3@0853*qxzawe";


    /**
     * Path segment for media. The capitalised labels that follow differ from the lower-case
     * MESSAGE_TYPE_AUDIO_TEXT ("audio"), and String.equals is case-sensitive, so the two are not
     * interchangeable.
     */
    public static final String MEDIA_URL = "media";
    //    MEDIA TYPES
    public static final String AUDIO = "Audio";
    public static final String IMAGE = "Image";
    public static final String PDF = "PDF";
    public static final String DUMMY = "dummy";

    public static final String CONTACTS = "Contacts";
    public static final String EVENT = "event";
    public static final String CHILD = "child";
    public static final String HOMEWORK = "Homework";
    public static final String ATTENDANCE = "attendance";
    public static final String FEES = "Fees";
    public static final String LIBRARY = "Library";
    /**
     * The report fragments chain into one request: EXAM_REPORT_PDF + EXAM_REPORT_CHILDID + 5 +
     * EXAM_REPORT_ACADEMICYEAR_ID + 2 + EXAM_REPORT_TERM_ID + 3 gives
     * "PerformanceReport/PDF/?childId=5&academicYearId=2&termId=3". The child id must come first
     * because only the PDF path supplies the '?' and every later fragment starts with '&'.
     */
    public static final String EXAM_REPORT = "PerformanceReport/";
    public static final String EXAM_REPORT_KEY = "4D6S7U";
    public static final String EXAM_REPORT_PDF = "PerformanceReport/PDF/?";
    public static final String EXAM_REPORT_CHILDID = "childId=";
    public static final String EXAM_REPORT_ACADEMICYEAR_ID = "&academicYearId=";
    public static final String EXAM_REPORT_TERM_ID = "&termId=";
    /**
     * A path segment with a trailing slash, unlike EXAM_REPORT_SUBTERM_ID, which is a '&' query
     * fragment for the same chain.
     */
    public static final String EXAM_REPORT_SUBTERM = "SubTerms/";
    public static final String EXAM_REPORT_SUBTERM_ID = "&subtermId=";
    public static final String ORGANIZATION = "Organization";
    public static final String GRADE = "Grade";
    public static final String SCHOOL = "School";
    public static final String TRANSPORT = "Transport";
    public static final String ROUTE = "Route";
    public static final String OTHERS = "Others";
    public static final String ATOM = "ATOM";
    public static final String HOMECONNECT = "HomeConnect";
    public static final String CITRUS = "Citrus";
    public static final String WEBGENIE = "WebGenie";
    public static final String AllTeacher = "AllTeacher";
    public static final String BRANCHADMINS = "BranchAdmins";

    /**
     * Event categories in PascalCase. The snake-case SCHOOL_EVENT, GRADE_EVENT and PARENT_EVENT
     * further down are different strings.
     */
    public static final String EVENT_GRADE = "GradeEvent";
    public static final String EVENT_PARENT = "ParentEvent";
    public static final String EVENT_SCHOOL = "SchoolEvent";
    public static final String MESSAGE_TYPE_AUDIO_TEXT = "audio";
    public static final String MESSAGE_TYPE_TEXT = "text/plain";
    public static final String MESSAGE_TYPE_ATTACHMENT = "application/pdf";
    public static final String MESSAGE_TYPE_IMAGE = "image/jpg";
    public static final String MESSAGE_TYPE_VIDEO = "video/3gp";
    public static final String MESSAGE_TYPE_VIDEO_MP4 = "video/mp4";
    /**
     * Prefix and extension joined around a name: prefix + "1" + IMAGE_FILE_EXTENTION gives "School
     * Diary_IMAGE_1.jpg". The result contains a space.
     */
    public final static String IMAGE_FILE_NAME_PREFIX = "School Diary_IMAGE_";
    public final static String IMAGE_FILE_EXTENTION = ".jpg";
    public final static String RECORD_FILE_NAME = ".mp3";
    public final static String PDF_FILE_NAME = "SD_PDF.pdf";
    public final static String DOCUMENT_FILE = "wordfile.doc";
    public final static String IMAGE_ZOMENT_PATH = "imageSchoolDiarysPath";
    public final static String IMAGE_PREVIEW_PATH = "authorizedPeopleImage";
    public final static String TEXT_URL = "Text";
    public static final String MESSAGE_TYPE_BIRTHDAY = "Birthday";
    public static final String HAPPY_BIRTHDAY = "Happy Birthday";
    public static final String BIRTHDAYS_URL = "birthdays";
    /**
     * Across this constant and the *_CODE constants below, the codes 1 to 12 are each used exactly
     * once, so a code maps back to one notification kind. Several string types, such as
     * NOTIFICATION_TYPE_TEXT or NOTIFICATION_TYPE_CHANNEL_ALERT, have no code.
     */
    public static final int NOTIFICATION_BLANK_CODE = 12;
    public final static String NOTIFICATION_TYPE_EVENT = "Event";
    public final static int NOTIFICATION_TYPE_EVENT_CODE = 1;
    public final static String NOTIFICATION_TYPE_TRANSPORT = "Trip";
    public final static int NOTIFICATION_TYPE_TRANSPORT_CODE = 2;
    public final static String NOTIFICATION_TYPE_ATTACHMENT = "File";
    public final static String NOTIFICATION_TYPE_TEXT = "text";
    public final static String NOTIFICATION_TYPE_IMAGE = "photo";
    public final static String NOTIFICATION_TYPE_TIME_TABLE = "TimeTable";
    public final static int NOTIFICATION_TYPE_TIME_TABLE_CODE = 4;
    public final static String NOTIFICATION_TYPE_TIME_TABLE_SILENT = "TimeTableSilent";
    public final static String NOTIFICATION_TYPE_ATTENDANCE = "Attendance";
    public final static int NOTIFICATION_TYPE_ATTENDANCE_CODE = 6;
    public final static String NOTIFICATION_TYPE_SCHOOL_INFO_UPDATED = "SchoolInfoUpdated";
    /**
     * These three are full sentences rather than short tags, so matching on them depends on the
     * exact wording, including the trailing period.
     */
    public final static String NOTIFICATION_TYPE_PHOTO_DELEVER = "Photo School Diary has been delivered.";
    public final static String NOTIFICATION_TYPE_VOICE_DELEVER = "Voice School Diary has been delivered.";
    public final static String NOTIFICATION_TYPE_TEXT_DELEVER = "Text School Diary has been delivered.";
    public final static String NOTIFICATION_TYPE_CHILD_DROPPED = "dropped";
    public final static int NOTIFICATION_TYPE_CHILD_DROPPED_CODE = 3;
    public final static String NOTIFICATION_TYPE_DAYCAER = "Daycare";
    public final static String NOTIFICATION_TYPE_STORE_ORDER_PLACED = "StoreOrderPlaced";
    public final static int NOTIFICATION_TYPE_STORE_ORDER_PLACED_CODE = 9;
    public final static String NOTIFICATION_TYPE_CHANNEL = "Channel";
    /**
     * Channel sub-types with the same lower-case text as CHANNEL_TYPE_NOTICE, CHANNEL_TYPE_ALERT
     * and CHANNEL_TYPE_HOMEWORK, so values from either set compare equal.
     */
    public final static String NOTIFICATION_TYPE_CHANNEL_NOTICE = "notice";
    public final static String NOTIFICATION_TYPE_CHANNEL_ALERT = "alert";
    public final static String NOTIFICATION_TYPE_CHANNEL_HOMEWORK = "homework";
    public final static int NOTIFICATION_TYPE_CHANNEL_CODE = 5;
    public final static String NOTIFICATION_TYPE_BIRTHDAY_REMINDER = "BirthdayReminder";
    public final static int NOTIFICATION_TYPE_BIRTHDAY_REMINDER_CODE = 8;
    public final static String NOTIFICATION_TYPE_FEES = "FeeReminder";
    public final static String NOTIFICATION_TYPE_IMMUNIZATION = "ImmunizationReminder";
    public final static int NOTIFICATION_TYPE_IMMUNIZATION_CODE = 11;
    public final static String NOTIFICATION_TYPE_MESSAGE_READ = "messageRead";
    public final static int NOTIFICATION_TYPE_FEES_CODE = 7;
    public final static int NOTIFICATION_TYPE_DAYCAER_CODE = 10;
    public final static String NOTIFICATION_TYPE_LIBRARY_BOOK_AVAILABLE = "LibraryBookAvailable";

    public static final int ID = 1;

    /**
     * NOTIFICATIONS ends with '?', so NOTIFICATIONS + NOTIFICATION_LIMIT gives
     * "notifications?limit=100". The olderThan and newerThan paths end with a slash so a value can
     * be appended.
     */
    public static final String NOTIFICATION_LIMIT = "limit=100";
    public static final String NOTIFICATIONS_OLDERTHAN = "notifications/olderThan/";
    public static final String NOTIFICATIONS_NEWERTHAN = "notifications/newerThan/";
    public static final String NOTIFICATIONS = "notifications?";

    public static final String MARK_AS_READ = "MarkAsRead";
    public static final String LOCATION_DETAILS = "LocationBySignalr";
    public static final String UPDATE_LOCATION = "location";

    public static final String NEWERTHAN = "newerThan";
    public static final String NEWERTHAN_DATETIME = "newerThanDateTime";

    /**
     * Status tokens in camelCase, matched exactly. UNPAID is "unPaid" with a capital P, so
     * "unpaid" would not match.
     */
    public static final String PENDING_APPROVAL = "pendingApproval";
    public static final String APPROVED = "approved";
    public static final String REJECTED = "rejected";
    public static final String DELIVERED = "delivered";
    public static final String NOT_DELIVERED = "notDelivered";
    public static final String PLACED = "placed";
    public static final String COMPLETED = "completed";
    public static final String CHEQUE_SUBMITTED = "chequeSubmitted";
    public static final String DISPATCHED = "dispatched";
    public static final String PAID = "paid";
    public static final String UNPAID = "unPaid";
    public static final String OPEN = "open";
    public static final String CLOSED = "closed";

    /**
     * Attendance states. AUTHORIZED ("authorized") and AUTHORIZED_GUARDIAN ("AuthorizedGuardian")
     * differ in both text and case and are not interchangeable.
     */
    public static final String ABSENT = "absent";
    public static final String LATE_ARRIVAL = "lateArrival";
    public static final String PRESENT = "present";
    public static final String HALF_DAY = "halfDay";
    public static final String LEAVE = "leave";
    public static final String AUTHORIZED = "authorized";
    public static final String AUTHORIZED_GUARDIAN = "AuthorizedGuardian";

    /**
     * Action paths end with a slash so the target id is appended, e.g. MESSAGE_APPROVE + 42 gives
     * "message/approve/42". MESSAGE_REPLY_URL has no trailing slash.
     */
    public static final String MESSAGE_APPROVE = "message/approve/";
    public static final String MESSAGE_REJECT = "message/reject/";
    public static final String MESSAGE_EDIT = "message/edit/";
    public static final String THREAD_APPROVE = "thread/approve/";
    public static final String THREAD_REJECT = "thread/reject/";
    public static final String THREAD_CLOSE = "thread/close/";
    public static final String MESSAGE_BROADCAST_APPROVE = "message/broadcast/approve/";
    public static final String MESSAGE_BROADCAST_REJECT = "message/broadcast/reject/";
    public static final String MESSAGE_BROADCAST_EDIT = "message/broadcast/edit/";
    public static final String MESSAGE_REPLY_URL = "message/reply";


    public static final String ROUTES_URL = "routes";
    public static final String TRIP_SUBSCRIBE = "trip/subscribe/";
    /**
     * Role tokens compared as exact strings. Their casing is mixed ("transportSubadmin" versus
     * "admissionSubAdmin"), and ROLE_STAFF holds "teacher".
     */
    public static final String ROLE_ADMIN = "branchAdmin";
    public static final String ROLE_ADMISSION_SUB_ADMIN = "admissionSubAdmin";
    public static final String ROLE_EXAMINATION_SUB_ADMIN = "examinationSubAdmin";
    public static final String ROLE_FEES_SUB_ADMIN = "feesSubAdmin";
    public static final String ROLE_LIBRARY_SUB_ADMIN = "librarySubAdmin";
    public static final String ROLE_TEACHER_CO_ORDINATE = "coordinator";
    public static final String ROLE_SUB_ADMIN = "subAdmin";
    public static final String ROLE_TRANSPORT_SUB_ADMIN = "transportSubadmin";
    public static final String ROLE_STAFF = "teacher";
    public static final String ROLE_USER = "user";

    public static final String SENDER_ID = "YOUR_SENDER_ID";
    public static final int MAX_FILE_SELECTION = 10;
    /**
     * Evaluates to 1000 × 10000 = 10,000,000 in int arithmetic, far below Integer.MAX_VALUE.
     * MAX_FILE_SELECTION caps the file count separately, at 10.
     */
    public static final int MAX_FILE_SIZE_SELECTION = 1000 * 10000;

    public static final String MESSAGE_OPEN_CLOSE = "2J3S8F";
    public static final String EVENT_BIRTHDAY = "birthday";
    public static final String HOUSE = "House";
    public static final String CIRCULAR = "Circular";
    public static final String NEWS = "news";
    public static final String NOTICE = "notice";
    public static final String BREAK = "break";
    public static final String ASSIGNMENT = "Assignment";
    public static final String WORKSHEET = "Worksheet";

    /**
     * Feature keys are short opaque codes compared as exact, case-sensitive strings. Their text
     * carries nothing to parse, and each must stay distinct so one feature cannot match another's
     * key.
     */
    public static final String FEES_KEY = "1694E2";
    public static final String CONTACTS_KEY = "384C07";
    public static final String MEDIA_KEY = "0000000";
    public static final String ATTENDANCE_KEY = "0FAA32";
    public static final String ONPAYMENT_KEY = "92QE7C";
    public static final String HELP = "Help";
    public static final String DAYCARE_KEY = "874134";
    public static final String MAP_KEY = "8C5167";
    public static final String WALL_KEY = "ECBA73";
    public static final String LIVE_CAM_KEY = "EX5LINK";
    public static final String SURVEY_KEY = "EA9C8R";
    public static final String QUIZ_KEY = "1CD4BT";
    /**
     * STORE_PRODUCTS and STORE_DELIVERY_CHALLANS start with a slash so they follow an id-ending
     * path; the other store paths have no leading slash. STORE_CHILD_ID is a parameter name, not a
     * path.
     */
    public static final String STORE_PRODUCTS = "/products";
    public static final String STORE_MYORDERS = "store/myorders/";
    public static final String STORE_DELIVERY_CHALLANS = "/deliverychallans";
    public static final String STORE_KIT = "store/kit";
    public static final String STORE_CATEGORIES = "store/categories/";
    public static final String STORE_CART = "store/cart";
    public static final String STORE_CHILD_ID = "childId";
    public static final String STORE_CART_CHECKOUT = "store/cart/checkout";
    public static final String STORE_CART_MODIFY = "store/cart/modify";
    /**
     * A trailing slash takes an appended id, e.g. ATTENDANCE_BYGRADE_URL + 3 gives
     * "attendance/grade/3". ATTENDANCE_GRADES has no trailing slash.
     */
    public static final String ATTENDANCE_BYGRADE_URL = "attendance/grade/";
    public static final String ATTENDANCE_BYCHILD_URL = "attendance/child/";
    public static final String ATTENDANCE_GRADES = "attendance/grades";
    public static final String TAG_URL = "tag";

    public static final String DAY_CARE = "daycare";
    public static final String CITRUS_APP_CONFIG = "paymentgateway/citrusappconfig";
    public static final String SUMMARY_URL = "summary";
    public static final String ATTENDANCE_URL = "attendance";

    public static final String CHANNEL = "Channel";
    public static final String CHANNEL_MESSAGES = "channelMessages";
    public static final String CHANNELS = "channels";
    /**
     * Paths ending in '/' take an appended value; CHANNEL_MESSAGE_REJECT and CHANNEL_MESSAGE_EDIT
     * have no trailing slash. Casing is kept exactly as declared: "ChannelMessages" here,
     * "channelMessages" in CHANNEL_MESSAGES_MULTIPLE.
     */
    public static final String CHANNEL_PENDING = "ChannelMessages/Pending/";
    public static final String CHANNEL_ACADEMICYEAR = "academicyear";
    public static final String CHANNEL_APPROVE = "ChannelMessages/Approve/";
    public static final String CHANNEL_NEWERTHAN = "ChannelMessages/All/newerThan/";
    public static final String CHANNEL_MESSAGES_APPROVED = "ChannelMessages/Approved/";
    public static final String CHANNEL_MESSAGES_REJECTED = "ChannelMessages/Rejected/";
    public static final String CHANNEL_MESSAGE_REJECT = "ChannelMessages/Reject";
    public static final String CHANNEL_MESSAGE_EDIT = "ChannelMessages/Edit";
    public static final String CHANNEL_MESSAGE_STATE = "ChannelMessageState/";
    public static final String CHANNEL_MESSAGES_MULTIPLE = "channelMessages/multiple";
    /**
     * Held as a String, so it concatenates into a path directly; it must be parsed before any
     * arithmetic.
     */
    public static final String CHANNEL_LIMIT = "50";
    public static final String CHANNEL_TYPE_ALERT = "alert";
    public static final String CHANNEL_TYPE_NOTICE = "notice";
    public static final String CHANNEL_TYPE_HOMEWORK = "homework";

    public static final String ONLY_EDIT_PHOTO_KEY = "74JCT2N";
    public static final String NONE = "none";
    public static final String MEDIA = "Media";
    public static final String EVENT_APPROVE = "events/approve/";
    public static final String EVENT_PENDING = "events/pending/";
    public static final String EVENT_REJECT = "events/reject/";
    public static final String EVENT_HOLIDAYS = "events/holidays?";
    /**
     * The receipt query is built in order: FEE_RECEIPT + FEE_RECEIPT_ACADEMICYEAR_ID + 2 +
     * FEE_RECEIPT_CHILD_ID + 5 + FEE_RECEIPT_PAYMENT_ID + 9 gives
     * "fees/receipt?academicYearId=2&childId=5&paymentId=9". The academic year comes first because
     * it is the only fragment without a leading '&'.
     */
    public static final String FEE_RECEIPT = "fees/receipt?";
    public static final String FEE_RECEIPT_ACADEMICYEAR_ID = "academicYearId=";
    public static final String FEE_RECEIPT_CHILD_ID = "&childId=";
    public static final String FEE_RECEIPT_PAYMENT_ID = "&paymentId=";
    public static final String FEE_RECEIPT_KEY = "9F5HJK";
    public static final String WALL_URL = "wall";
    /**
     * WALL_PENDING already contains the segment "10" before its trailing slash; the approved and
     * rejected paths end right after their status segment.
     */
    public static final String WALL_PENDING = "wall/pending/10/";
    public static final String WALL_PENDING_NEWERTHAN = "wall/all/newerThan/";
    public static final String WALL_APPROVED = "wall/approved/";
    public static final String WALL_APPROVED_NEWERTHAN = "wall/approved/newerThan/";
    public static final String WALL_REJECTED = "wall/rejected/";
    public static final String WALL_REJECTED_NEWERTHAN = "wall/rejected/newerThan/";
    public static final String WEEKLY_PLANNER = "weeklyplanner";
    public static final String WEEKLY_PLANNER_KEY = "67THB25";
    public static final String DAYCARE_CHILDREN = "daycare/children";
    public static final String DAYCARE_GROUPS = "daycare/groups";
    public static final String DAYCARE_BULK = "daycare/bulk";
    public static final String DAYCARE_GRADE = "daycare/grade";

    public static final String SUNDAY = "Sunday";
    public static final String MONDAY = "Monday";
    public static final String TUESDAY = "Tuesday";
    public static final String WEDNESDAY = "Wednesday";
    public static final String THURSDAY = "Thursday";
    public static final String FRIDAY = "Friday";
    public static final String SATURDAY = "Saturday";

    /**
     * Login markers held as the text "NO" and "YES", so they are compared as strings rather than
     * booleans.
     */
    public static final String NO_LOGIN_USER = "NO";
    public static final String YES_LOGIN_USER = "YES";
    public static final String NO_ACTIVE_ROUTE = "No active routes";
    /**
     * Ends at the email parameter, so the address is appended last. It needs URL encoding if it
     * contains '+', which a query otherwise decodes as a space.
     */
    public static final String FORGOT_PASSWORD_URL = "user/ForgotPassword?email=";
    public static final String CONTACT_US = "contactus";
    public static final String OBSERVATION_KEY = "H85RXNQ";
    public static final String IMMUNIZATION_KEY = "IM4SHKY";
    public static final String NOTICE_BOARD_KEY = "4FA137";
    public static final String STORE_KEY = "KXNH8AZ";
    public static final String ORG_NOTICE_BOARD_KEY = "ORG7NO1";
    public static final String INCIDENT_REPORT_KEY = "INC4DT6";
    public static final String DELETE_MESSAGE_MODULE_KEY = "12AB8F";
    public static final String EDIT_PROFILE_INFO_KEY = "IW4OYI6";
    public static final String EVENT_KEY = "FBF617";
    public static final String DUE_FEE_ALERT_KEY = "D1F2E3";
    public static final String VIDEO_UPLOAD_KEY = "5AB4FW";
    public static final String TEACHER_MESSAGE_APPROVAL = "G7W64J";
    public static final String READ_ONLY_DATA = "JYTV73";
    public static final String EURO = "EURO73";
    public static final String COUNSELLING_KEY = "0000001";
    public static final String STAFF_ATTENDANCE_KEY = "SKL7HJ2";

    public static final String STAFF_ATTENDANCE = "staffattendance";
    public static final String STAFF_ATTENDANCE_IS_HOLIDAY = "school/checkholiday/";
    public static final String VENDORS = "vendors";

    /**
     * Screen identifiers in mixed forms, some capitalised ("Food", "Nap") and two in snake case
     * ("check_in", "check_out"), so they must be matched exactly.
     */
    public static final String SCREEN_MEDICATION = "Medication";
    public static final String SCREEN_CHECK_IN = "check_in";
    public static final String SCREEN_CHECK_OUT = "check_out";
    public static final String SCREEN_FOOD = "Food";
    public static final String SCREEN_LIQUID = "Liquid";
    public static final String SCREEN_CLOTH = "Cloth";
    public static final String SCREEN_DIAPER = "Diaper";
    public static final String SCREEN_NAP = "Nap";

    public static final String OBSERVATIONS = "observations";

    public static String BILL_URL_ORG = "";
    public static String BILL_URL = "";
    public static final String COLOR = "color";
    public static final String POSITION = "position";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String DATERANGE = "daterange";
    public static final String SIZE = "size";
    public static final String HEADERS = "headers";
    public static final String WEEKLY = "weekly";
    public static final String CHANNEL_VIRTUAL_CLASSROOM = "virtualclassroom";

    public static final String EXTERNAL_INTENT_EDIT = "external_intent_edit";
    public static final String EXTERNAL_LINKS = "externallinks";
    public static final String GREEN = "green";
    public static final String AMBER = "amber";
    public static final String RED = "red";

    public static final String SCHOOL_CHILDREN = "school/children";
    public static final String SCHOOL_GRADES_URL = "school/grades";

    public static final String ACADEMICS = "Academics";
    public static final String SCHOOL_EVENT = "school_event";
    public static final String GRADE_EVENT = "grade_event";
    public static final String PARENT_EVENT = "parent_event";
    public static final String STAFF_EVENT = "staff_event";

    /**
     * Relative storage paths all rooted at DIR_ROOT's folder name. Each begins with a slash, so it
     * appends to a base directory path that has no trailing slash.
     */
    public static final String DIR_ROOT = "/School Diary/";
    public static final String DIR_ATTACHMENT = "/School Diary/Media/School Diary Attachments/";
    public static final String DIR_AUDIO = "/School Diary/Media/School Diary Audio/";
    public static final String DIR_VIDEO = "/School Diary/Media/School Diary Video/";
    /**
     * Unlike its siblings this path has no trailing slash, so a separator is needed before a file
     * name is appended.
     */
    public static final String DIR_VIDEO_SENT = "/School Diary/Media/School Diary Video/Sent";
    public static final String DIR_IMAGES = "/School Diary/Media/School Diary Images/";
    /**
     * Its top folder starts with a dot, which marks a hidden directory on Unix-like file systems,
     * so it is a different location from DIR_IMAGES.
     */
    public static final String DIR_IMAGES_OLD = "/.School Diary/Media/School Diary Images/";
    public static final String DIR_MEDIA = "/School Diary/Media/";
    public static final String DIR_CACHE = "/School Diary/cache";
    public static final String DIR_TEMP = "/School Diary/temp/";


    //actions
    public static final int ACTION_SEND = 1;

    //Media Types
    public static final int MEDIA_IMAGE = 1;
    /**
     * Media kinds numbered 1 to 4, each value used once, so a switch on them has one case per
     * kind.
     */
    public static final int MEDIA_VIDEO = 2;
    public static final int MEDIA_ATTACHMENT = 3;
    public static final int MEDIA_AUDIO = 4;

    //Permissions
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Runtime-permission request codes 1 to 5, each distinct, so a permission result can be traced
     * to the request that used it.
     */
    public static final int PERMISSION_CAMERA = 2;
    public static final int PERMISSION_READ_EXTERNAL_STORAGE = 3;
    public static final int PERMISSION_CALL_PHONE = 4;
    public static final int PERMISSION_RECORD_AUDIO = 5;

    /**
     * VERSION_MAJOR, VERSION_MINOR and VERSION_NONE are 1, 2 and 3, distinct so one int can say
     * which of the three applies.
     */
    public static final String VERSION_UPGRADE = "version";
    public static final int VERSION_MAJOR = 1;
    public static final int VERSION_MINOR = 2;
    public static final int VERSION_NONE = 3;

    public final static String INTENT_LINK = "link";

    public static final String VIRTUAL_CLASSROOM_KEY = "5VC4RA";

    public static boolean ENABLE_ONE_TAP_PAYMENT = true;
    /**
     * Colors are hex strings in #RRGGBB form rather than int colors, so they must be parsed before
     * use; being non-final, they can be reassigned at runtime.
     */
    public static String colorPrimaryDark = "#E7961D";
    public static String colorPrimary = "#F9A323";
    public static String textColor = "#ffffff";
    /**
     * Non-final strings whose value equals their own name; reassigning one changes the key every
     * reader uses.
     */
    public static String INTENT_EXTRA_ENVIRONMENT_CHANGED = "INTENT_EXTRA_ENVIRONMENT_CHANGED";
    public static String INTENT_EXTRA_MERCHANT_DETAILS_CHANGED = "INTENT_EXTRA_MERCHANT_DETAILS_CHANGED";

    public static final boolean HIDE_ACADEMIC_TYPES_TAB_RECIPIENTS = true;

    public static final int INBOX = 0;

    public static final String TIMELINE_CHILD = "timeline/child";

    public static final String PACKAGE_DAYCAREZ = "com.rennonor.Daycarez";

    /*Constants for store*/
    public static final String STORE = "Store";
    public static final String UNIFORMS = "Uniforms";

    /*Constants for summary action*/
    public static final Long USER_SUMMARY_CALL_GAP = 1000 * 60 * 30l;

    public static final String TIME_TABLE = "time_table";

    public static final String APPROVAL_KEY = "AA476B";
    /**
     * Both start with '&', so they can only extend an existing query, never open one.
     */
    public static final String STARTDATE = "&fromDate=";
    public static final String ENDDATE = "&toDate=";

    public static final String MEMBERSHIP_PAYMENT = "membership/payment";
    public static final String ACTION_FORWORD = "forword";

    public static final String CONTACT_UPDATE = "contact/updated";

    public static final String VERIFY = "verify";

    public static final String LIBRARY_KEY = "OTF0TQT";

    public static String SIGNUP_ID = "";
    public static String SIGNUP_SECRET = "";
    public static String SIGNIN_ID = "";
    public static String SIGNIN_SECRET = "";
    public static String VANITY = "";

    /**
     * Starts at the Citrus SDK's SANDBOX environment. Being non-final, it can be switched at
     * runtime, and readers see whatever was last assigned.
     */
    public static Environment environment = Environment.SANDBOX;

    /**
     * Non-final and true by default, so logging stays on until some code sets it false.
     */
    public static boolean enableLogging = true;
    public static String TRANSACTIONID = "TransactionId";

    /**
     * Holds the same text as DAY_CARE, so the two compare equal and either matches the same value.
     */
    public static final String DAYCARE = "daycare";
}
