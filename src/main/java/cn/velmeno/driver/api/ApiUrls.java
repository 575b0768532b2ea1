/*
 * Holds the server endpoint addresses for the driver client as public static strings, each made by
 * appending a path to one shared base address. All values are fixed when the class is first
 * initialised, so every endpoint shares the same host and version prefix, and callers read the
 * fields directly.
 */
package cn.velmeno.driver.api;

public class ApiUrls
{
    /**
     * Prefix for every endpoint below. It must stay declared first, because Java rejects a static
     * initialiser that reads a static field declared later. The field is not final, but
     * reassigning it after class initialisation changes none of the derived fields, since each one
     * was concatenated once when the class loaded.
     */
    public static String baseUrl = "https://driver.logistics.example/v2.1";


    /**
     * Text and voice delivery of a verification code use separate paths, both under the SMS
     * segment.
     */
    public static String sendVerifyCodeUrl = baseUrl + "/SMS/sendVerifycode";
    public static String sendVoiceVerifyCodeUrl = baseUrl + "/SMS/sendVoiceVerifyCode";
    public static String loginUrl = baseUrl + "/userAction/login";
    /**
     * The original and V2 login paths exist side by side, as do later pairs such as
     * completeDelivery and reportException; the caller chooses which one a request uses.
     */
    public static String loginV2Url = baseUrl + "/userActionV2/login";


    public static String registerUrl = baseUrl + "/userAction/register";

    public static String logoutUrl = baseUrl + "/userAction/logout";

    public static String forgetPasswordUrl = baseUrl + "/password/forgetPassword";

    public static String accountDetailUrl = baseUrl + "/user/accountDetail";

    public static String resetPasswordUrl = baseUrl + "/password/resetPassword";

    public static String updatePersonalInfoUrl = baseUrl + "/user/updatePersonalInfo";
    public static String getPersonalInfoUrl = baseUrl + "/user/getPersonalInfo";

    public static String updateLineUrl = baseUrl + "/line/updateLine";

    /**
     * Image uploads for certificates, exceptions and receipts each have their own path under the
     * upload segment. The order paths that report or check the same records are separate from
     * these.
     */
    public static String uploadCertificateImageUrl = baseUrl + "/upload/uploadCertificateImage";
    //获取信用评价
    public static String getAssessHistoryUrl = baseUrl + "/user/getAssessHistory";

    /**
     * Ignoring, accepting, delivering and completing an order are distinct endpoints, so each step
     * of a delivery is its own request.
     */
    public static String ignoreOrderUrl = baseUrl + "/order/ignoreOrder";

    public static String acceptOrderUrl = baseUrl + "/order/acceptOrder";

    public static String completeDeliveryUrl = baseUrl + "/order/completeDelivery";
    public static String deliveryOrderUrl = baseUrl + "/order/deliveryOrder";


    //Check app Upgrade
    public static String checkAppUpgradeUrl = baseUrl + "/app/checkAppUpgrade";

    public static String checkOrderUrl = baseUrl + "/order/checkOrder";
    //Exception
    public static String reportExceptionUrl = baseUrl + "/order/reportException";

    public static String uploadExceptionImageUrl = baseUrl + "/upload/uploadExceptionImage";

    public static String checkExceptionReportUrl = baseUrl + "/order/checkExceptionReport";
    //Receipt
    public static String uploadReceiptImageUrl = baseUrl + "/upload/uploadReceiptImage";

    public static String checkReceiptUrl = baseUrl + "/order/checkReceipt";

    public static String getOrderDetailUrl = baseUrl + "/order/getOrderDetail";

    public static String updateLocationUrl = baseUrl + "/location/updateLocation";

    public static String unloadingReportUrl = baseUrl + "/order/unloadingReport";

    public static String driverComingUrl = baseUrl + "/order/driverComing";
    public static String driverReachUrl = baseUrl + "/order/driverReach";

    public static String getUserDealLogUrl = baseUrl + "/user/getUserDealLog";

    public static String getCartListUrl = baseUrl + "/sysConfLoader/getCartList";
    public static String getCartDescListUrl = baseUrl + "/sysConfLoader/getCartDescList";



    public static String msgClearAllUrl = baseUrl + "/msg/msgClearAll";
    public static String msgViewUrl = baseUrl + "/msg/msgView";
    public static String getUserMessageUrl = baseUrl + "/msg/getUserMessage";

    public static String addDeviceNoUrl = baseUrl + "/user/addDeviceNo";
    public static String reportEnterDestinationUrl = baseUrl + "/order/reportEnterDestination";
    public static String orderTransferExceptionUrl = baseUrl + "/order/orderTransferException";
    public static String getOrderMessageUrl = baseUrl + "/order/getOrderMessage";
    public static String assignmentRefuseUrl = baseUrl + "/order/assignmentRefuse";
    public static String acceptAssignedOrderUrl = baseUrl + "/order/acceptAssignedOrder";
    public static String changeUserPhoneUrl = baseUrl + "/user/changUserPhone";
    public static String getUnReadNumUrl = baseUrl + "/msg/getUnReadNum";
    public static String getMyInformationUrl = baseUrl + "/user/getMyInformation";
    public static String deleteUserLineUrl = baseUrl + "/line/deleteUserLine";
    public static String addUserLineUrl = baseUrl + "/line/addUserLine";
    public static String editUserLineUrl = baseUrl + "/line/editUserLine";

    public static String getOrderStatusBySnUrl = baseUrl + "/order/getOrderStatusBySn";
    public static String getDriverAuditUrl = baseUrl + "/audit/getDriverAudit";

    public static String updatePersonalInfoIgnoreCertificateUrl = baseUrl + "/user/updatePersonalInfoIgnoreCertificate";


    /**
     * Each segment keeps its capitalisation exactly as written, for example UserActionV2 here and
     * userActionV2 in loginV2Url.
     */
    public static String heartbeatUrl = baseUrl + "/UserActionV2/heartbeat";

    /**
     * The remaining entries sit under the orderV2, LineV2 and userV2 segments, next to the earlier
     * paths declared above.
     */
    public static String getCartLengthDescListUrl = baseUrl + "/orderV2/getCartLengthDescList";
    public static String getLineListUrl = baseUrl + "/LineV2/getLineList";

    public static String getMyInformationV2Url = baseUrl + "/userV2/getMyInformation";

    public static String completeDeliveryV2Url = baseUrl + "/orderV2/completeDelivery";


    public static String reportExceptionV2Url = baseUrl + "/orderV2/reportException";
    public static String orderTransferExceptionV2Url = baseUrl + "/orderV2/orderTransferException";

    /**
     * Unlike the other V2 entries, this path carries the version suffix in its final segment as
     * well as in the userV2 segment.
     */
    public static String updatePersonalInfoV2Url = baseUrl + "/userV2/updatePersonalInfoV2";
}
