/*
 * Collects, as string constants, the server addresses the app calls, plus one SQL query text and
 * the key names used for push notifications. Every address is built during class loading by
 * appending a relative path to API_URL, so they all share one base, and that base cannot change
 * afterwards. Addresses containing %s are templates to be filled with String.format before use,
 * while the others are complete as they stand. The class holds no state beyond these constants and
 * cannot be instantiated.
 */
package com.evroro.dmsapollo.api;

/**
 * Because each path has no leading slash, the base read from dmsapollo.api has to end with a
 * slash; otherwise the base and path run together, as a base ending in v1 joined with token gives
 * v1token. The property is read once during static initialization, so it must be set before any
 * code touches this class. The concat results are not compile-time constants, so other classes
 * read them at run time rather than holding copies.
 */
public class EndPoints
{
    // The server's base URL; the system property dmsapollo.api points the app at another server.
    private static final String API_URL = System.getProperty("dmsapollo.api", "http://api.sync.example/");

    /**
     * Templates take their arguments in the order of their %s markers, which follows the query
     * parameter order: String.format(LIST_ROUTE_DETAIL, code, date) gives
     * GetTableRouteDetail?Salesman=code&VisitDate=date, and GET_TABLE_DISPLAY_DETAIL takes the
     * company code before the user code. Nothing here encodes the values, so text containing
     * spaces, & or = needs URL encoding before it is formatted in. Query parameter names and the
     * casing of categorySync differ from path to path and are sent exactly as written.
     * NOTICE_IMAGE ends in a slash and serves as a prefix, so appending an image file name to it
     * gives that image's address.
     */
    public final static String
            USER_LOGIN_EMAIL = API_URL.concat("token"),
            NOTIFICATION = API_URL.concat("api/categorySync/GetTableNotice?SalesmanCode=%s&VisitDate=%s"),
            REGISTER_NOTIFICATION = API_URL.concat("api/categorySync/SendTokenDevice"),

    USER_RESET_PASSWORD = API_URL.concat("api/user/ResetPassword"),
            USER_RESET_REQUEST = API_URL.concat("api/user/RequestResetPassword"),
            GET_TABLE_CUSTOMER = API_URL.concat("api/CategorySync/GetTableCustomerWithSalesman?Salesman=%s"),
            GET_TYPE_SHOOT = API_URL.concat("api/CategorySync/GetTableTypeOfShoot"),
            UPLOAD_IMAGE = API_URL.concat("api/CategorySync/FileUpload"),
            UPLOAD_IMAGE_BASE64=API_URL.concat("api/CategorySync/ImageUpload"),


            INSERT_TABLE_LOCATION_TRACKING = API_URL.concat("api/CategorySync/InsertTableLocationTracking"),
            INSERT_TABLE_OUTLETTRACKING = API_URL.concat("api/CategorySync/InsertTableOutletPicsTracking"),
            INSERT_TABLE_DISPLAYTRACKING = API_URL.concat("api/CategorySync/InsertTableDisplayTracking"),
            INSERT_TABLE_POSMTRACKING = API_URL.concat("api/CategorySync/InsertTablePOSMTracking"),
            CITY = API_URL.concat("api/CategorySync/GetTableProvince"),
            DISTRICT = API_URL.concat("api/CategorySync/GetTableDistrict"),
            WARD = API_URL.concat("api/CategorySync/GetTableWard"),
            CHANNEL = API_URL.concat("api/CategorySync/GetTableChannel"),
            GET_LIST_PRODUCT = API_URL.concat("api/CategorySync/GetTableProduct"),
            INSERT_OUTLET_COUNT_STOCK = API_URL.concat("api/CategorySync/InsertTableOutletCountStock"),
            GET_OUTLET_PICK_TRACKING = API_URL.concat("api/CategorySync/GetTableOutletPicsTracking?UserCode=%s"),
            GET_OM_NoOrder = API_URL.concat("api/CategorySync/GetTableOM_NoOrder?UserCode=%s"),



    //load route
    LIST_ROUTE = API_URL.concat("api/categorysync/GetTableSalesRoute"),
            LOAD_CUSTOMER_GROUP = API_URL.concat("api/categorysync/GetTableCustomerGroup"),
            LIST_ROUTE_DETAIL = API_URL.concat("api/categorysync/GetTableRouteDetail?Salesman=%s&VisitDate=%s"),
            UPLOAD_CUSTOMER = API_URL.concat("api/categorysync/InsertTableCustomer"),
            UPLOAD_CUSTOMER_IMAGE = API_URL.concat("api/categorysync/InsertCustomerImage"),
            UPLOAD_ORDER = API_URL.concat("api/categorysync/InsertTableOrder"),
            LOAD_ORDER = API_URL.concat("api/categorysync/GetTableOrder?UserCode=%s"),
            LOAD_ORDER_DETAIL = API_URL.concat("api/categorysync/GetTableOrderDetail?UserCode=%s"),
            UPLOAD_ORDER_DETAIL = API_URL.concat("api/categorysync/InsertTableOrderDetail"),
            UPLOAD_OM_CHECKSYNC = API_URL.concat("api/categorysync/InsertOM_CheckSync"),
            UPLOAD_DISPLAYDETAIL= API_URL.concat("api/categorysync/InsertOM_DisplayCust"),
            UPLOAD_REALTIME_GPS = API_URL.concat("api/user/InsertGPS"),
            GET_TABLE_PRODUCT_GROUP = API_URL.concat("api/CategorySync/GetTableProductGroup"),
            GET_UNIT_CONVERSION = API_URL.concat("api/CategorySync/GetTableUnitConversion"),
            GET_TABLE_SALE_PRICE = API_URL.concat("api/CategorySync/GetTableSalesPrice?UserCode=%s"),
            GET_TABLE_SALE_PRICE_APPLYFOR = API_URL.concat("api/CategorySync/GetTableSalesPriceApplyFor"),
            GET_TABLE_DISPLAY_DETAIL = API_URL.concat("api/CategorySync/GetTableDisplayDetail_v1?CpnyCode=%s&UserCode=%s"),
            GET_TABLE_DISPLAY_HEADER = API_URL.concat("api/CategorySync/GetTableDisplayHeader?CpnyCode=%s"),
            GET_TABLE_REASON = API_URL.concat("api/CategorySync/GetTableReason"),
            GET_WHSELOC = API_URL.concat("api/CategorySync/GetTableWhseLoc"),
            GET_TAX  = API_URL.concat("api/CategorySync/GetTableTax"),
            GET_CYCLE = API_URL.concat("api/CategorySync/GetTableSI_Cycle"),
            GET_WEEK_CYCLE = API_URL.concat("api/CategorySync/GetTableSI_WeekCycle"),
            UPLOAD_OM_NOORDER = API_URL.concat("api/CategorySync/InsertTableOM_NoOrder"),
            UPLOAD_OM_NOORDER1 = API_URL.concat("api/CategorySync/InsertTableOM_NoOrder1"),
            GET_CONFIGURATION = API_URL.concat("api/CategorySync/GetTableConfiguration"),
            GET_OM_POSM_REGIST = API_URL.concat("api/CategorySync/GetTableOM_POSM_RegistStore"),
            GET_TABLE_DISCOUNT = API_URL.concat("api/CategorySync/GetTableDiscount"),
            GET_TABLE_SEQUENSE = API_URL.concat("api/CategorySync/GetTableDiscSeq"),
            GET_TABLE_DISCBREAK = API_URL.concat("api/CategorySync/GetTableDiscBreak"),
            GET_TABLE_DISC_FREEITEM = API_URL.concat("api/CategorySync/GetTableDiscFreeItem"),
            GET_TABLE_DISC_ITEMS = API_URL.concat("api/CategorySync/GetTableDiscItem"),
            GET_TABLE_DISC_ITEMS_CLASS = API_URL.concat("api/CategorySync/GetTableDiscItemClass"),
            GET_TABLE_DISC_CUST = API_URL.concat("api/CategorySync/GetTableDiscCust"),
            GET_TABLE_DISC_CUST_CLASS = API_URL.concat("api/CategorySync/GetTableDiscCustClass"),
            GET_TABLE_DISC_COMPANY = API_URL.concat("api/CategorySync/GetTableDiscCpny"),
            GET_TABLE_DISC_SETUP = API_URL.concat("api/CategorySync/GetTableOM_DiscSetup?UserCode=%s&VisitDate=%s"),
            GET_CUST_NO_ORDER = API_URL.concat("api/CategorySync/GetCustNoOrder?SalesmanCode=%s&CurrentDate=%s"),
            GET_RENEVUE_SALESMAN = API_URL.concat("api/CategorySync/GetRevenueSalesman?Salesman=%s&VisitDate=%s"),
            GET_ITEM_SITE = API_URL.concat("api/CategorySync/getItemSite?Salesman=%s&VisitDate=%s"),
            GET_CUSTOMER_INFO = API_URL.concat("api/CategorySync/GetCustomerInfoRevenue?Salesman=%s&VisitDate=%s"),
            GET_ORDER_SALEMAN = API_URL.concat("api/CategorySync/GetOrderSaleman?salemancode=%s&CustomerCode=%s"),
            GET_FREQUENCY= API_URL.concat("api/CategorySync/GetFrequencyStores"),
            GET_STEPCONFIG= API_URL.concat("api/CategorySync/GetListStepConfig"),
            GET_REPORTSELLOUT= API_URL.concat("api/CategorySync/GetListSellOut?UserCode=%s"),
            GET_OM_DisplaySalesman= API_URL.concat("api/CategorySync/GetTableOM_DisplaySalesman?UserCode=%s"),
            GET_OM_DiscSeq_Opt = API_URL.concat("api/CategorySync/GetTableOM_DiscSeq_Opt_v1"),
            GET_TABLE_AR_CUSTOMER_HISTORY = API_URL.concat("api/CategorySync/GetTableAR_CustomerHistory?UserCode=%s"),
            INSERT_FREQUENCY_NEW_CUST = API_URL.concat("api/CategorySync/InsertFrequencyNewCustomer_v1"),
            LOAD_KPI_OVERVIEW = API_URL.concat("api/CategorySync/GetKPI_Overviews?SalesmanCode=%s&VisitDate=%s"),
            LOAD_KPI_REPORT = API_URL.concat("api/CategorySync/GetKPI_Reports?SalesmanCode=%s&VisitDate=%s"),
            LOAD_DAYOFWORK = API_URL.concat("api/CategorySync/GetDayOfWork?VisitDate=%s"),
            CHECK_VERSION = API_URL.concat("api/user/CheckVersion"),
            NOTICE_IMAGE = API_URL.concat("Images/Notice/");

    /**
     * These three templates put UserCode first and CpnyCode second, the reverse of
     * GET_TABLE_DISPLAY_DETAIL, so arguments go in as user code then company code; the two history
     * addresses use the api/Category path rather than api/CategorySync.
     */
    public static final String
            GET_HISTORY_DISPLAY_TRACKING=API_URL.concat("api/Category/GetHistoryDisplayTracking?UserCode=%s&CpnyCode=%s"),
            GET_HISTORY_ACCUMULATE=API_URL.concat("api/Category/GetHistoryAccumulate?UserCode=%s&CpnyCode=%s"),
            GET_TABLE_CUSTOMER_DISTANCE=API_URL.concat("api/CategorySync/GetListCustomerCheckDistance?UserCode=%s&CpnyCode=%s");


    //query
    public static final String
    GET_IMAGE_NOT_ID = "SELECT ImageName, TypeOfShootID, SessionTime FROM OutletPicsTracking WHERE CustCode=%s AND UserCodE=%s AND CpnyCode=%s AND strftime('%Y-%m-%d',VisitDate)=%s;";

    // push keys
    public static final String
            NOTIFICATION_MESSAGE = "alert",
            NOTIFICATION_IMAGE_URL = "image_url",
            NOTIFICATION_LINK = "link",
            NOTIFICATION_UTM = "utm",
            NOTIFICATION_SHOP_ID = "shop_id",
            NOTIFICATION_TITLE = "title",
            URL = "url";

    /**
     * The private constructor stops instances from being created, since the class only holds
     * static constants; the SQL text and push key names above are plain strings that do not
     * include the base address.
     */
    private EndPoints() { }
}
