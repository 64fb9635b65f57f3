/*
 * Holds the constants that the network and storage code share: a request timeout, endpoint URLs,
 * bare endpoint paths, and the string keys used for preferences and for request and response
 * fields. There are no methods. Every field is implicitly public, static and final, so a class
 * that implements the interface can use the names without qualifying them. Each WEBSERVICE_ URL is
 * SERVER_URL with a path appended, and most of those paths are repeated in a separate OBJECT_
 * constant, so both copies have to be edited together. Several keys in different groups share one
 * string value.
 */
package com.raldevan.lapiquera.base;

public interface WebservicesCommon {

    /**
     * Network Request Variables
     */

    static final int TIMEOUT_MS = 60000;
    /**
     * Every WEBSERVICE_ constant below is built by concatenating onto this base, so changing it
     * moves all of them at once. All of these fields are compile-time constants, so classes that
     * use them must be rebuilt after a value changes.
     */
    static final String SERVER_URL = "https://203.0.113.10/taxiservice/en/passengerapp";

    /**
     * Each URL is the base plus a leading-slash path, for example SERVER_URL + "/login". The base
     * has no trailing slash, so the path must keep its own slash.
     */
    static final String WEBSERVICE_LOGIN = SERVER_URL + "/login";
    static final String WEBSERVICE_LOGINV2 = SERVER_URL + "/loginV2";
    static final String WEBSERVICE_SIGNUP = SERVER_URL + "/register";
    static final String WEBSERVICE_USER_LOG = SERVER_URL + "/register_user_log";
    static final String WEBSERVICE_SEND_OTPCODE = SERVER_URL + "/send_otp";
    static final String WEBSERVICE_MOBILE_VERIFICATION = SERVER_URL + "/otp_verification_with_mobile";
    static final String WEBSERVICE_RESEND_OTP = SERVER_URL + "/resend_otp";
    static final String WEBSERVICE_FORGOT_PASSWORD = SERVER_URL + "/forgot_password";
    static final String WEBSERVICE_CHANGE_PASSWORD = SERVER_URL + "/change_password";
    static final String WEBSERVICE_TEXI_TYPE = SERVER_URL + "/get_taxi_type";
    /**
     * V2 variants sit beside the originals as separate endpoints; both remain defined and neither
     * is derived from the other.
     */
    static final String WEBSERVICE_TAXI_TYPEV2 = SERVER_URL + "/get_taxi_typeV2";
    static final String WEBSERVICE_TAXI_CAT = SERVER_URL + "/get_cuber_categories";

    static final String WEBSERVICE_GET_BOOKED_TAXI = SERVER_URL + "/booked_taxi_list";
    static final String WEBSERVICE_CANCELED_TAXI_LIST = SERVER_URL + "/cancelled_taxi_list";


    static final String WEBSERVICE_BOOKING = SERVER_URL + "/booking";
    static final String WEBSERVICE_BOOKING_V2 = SERVER_URL + "/bookingV2";
    static final String WEBSERVICE_CANCEL_BOOKING = SERVER_URL + "/request_for_cancel_booking";
    static final String WEBSERVICE_BOOKING_CANCELLATION_RESON = SERVER_URL + "/booking_cancellation_reason";
    static final String WEBSERVICE_MY_TRIP = SERVER_URL + "/my_trip";
    static final String WEBSERVICE_LAST_TRIP_HISTORY = SERVER_URL + "/my_tasttrip";
    static final String WEBSERVICE_PAST_TRIP_HISTORY = SERVER_URL + "/my_past_trips";
    static final String WEBSERVICE_GET_DRIVER = SERVER_URL + "/get_driver";
    /**
     * This URL ends in the V2 path "/get_nearest_driverV2", even though its name has no V2 suffix.
     * It matches OBJECT_GET_NEAREST_DRIVERV2, not OBJECT_GET_NEAREST_DRIVER.
     */
    static final String WEBSERVICE_GET_NEAREST_DRIVER = SERVER_URL + "/get_nearest_driverV2";
    static final String WEBSERVICE_ADD_FAVORITE = SERVER_URL + "/add_favourite";
    static final String WEBSERVICE_MY_FAVORITE = SERVER_URL + "/my_favourite";
    static final String WEBSERVICE_REMOVE_FAVORITE = SERVER_URL + "/remove_favourite";
    static final String WEBSERVICE_FEEDBACK = SERVER_URL + "/give_feedback";
    static final String WEBSERVICE_FAQ = SERVER_URL + "/get_faq";
    static final String WEBSERVICE_VALIDATE_LOCATION = SERVER_URL + "/validate_location";
    static final String WEBSERVICE_OTP_VERIFICATION = SERVER_URL + "/otp_verification";
    static final String WEBSERVICE_COUNTRY_CODE = SERVER_URL + "/get_country_code";
    static final String WEBSERVICE_CUSTOMER_CARE_NUMBER = SERVER_URL + "/get_customer_care_number";
    /**
     * Unlike the other pairs, this path is reused by the next line rather than repeated as a
     * literal, so editing it updates WEBSERVICE_UPDATE_FCM_TOKEN too.
     */
    static final String UPDATE_FCM_TOKEN = "/refreshtokenFCM";
    static final String WEBSERVICE_UPDATE_FCM_TOKEN = SERVER_URL + UPDATE_FCM_TOKEN;
    static final String WEBSERVICE_PREMIUM_PLACES = SERVER_URL + "/get_premium_places";
    static final String WEBSERVICE_GET_ALL_COUNT = SERVER_URL + "/get_all_count";
    /**
     * The path here is duplicated as a literal in PASSENGER_MESSAGE_HISTORY further down, so the
     * two must stay in step.
     */
    static final String WEBSERVICE_PASSENGER_MESSAGE_HISTORY = SERVER_URL + "/getBroadcastMessageHistory";


    /**
     * Holds only the path part. It duplicates the literal inside WEBSERVICE_RESEND_OTP rather than
     * being used to build it.
     */
    static final String OBJECT_RESEND_OTP = "/resend_otp";

    /**
     * Absolute addresses that do not depend on SERVER_URL, so changing the base leaves them
     * untouched.
     */
    static final String ABOUT_US_URL = "https://taxiservice.example/";
    /**
     * Despite the _URL suffix, these two hold only path suffixes, matching the tails of
     * WEBSERVICE_CHANGE_PASSWORD and WEBSERVICE_FAQ.
     */
    static final String CHANGE_PASSWORD_URL = "/change_password";
    static final String GET_FAQ_URL = "/get_faq";
    static final String CONTACT_US_URL = "https://www.facebook.com/example.page/";
    static final String HELP_URL = "https://taxiservice.example/#rider";


    // store key for prefs
    static final String TAG_PREF_EMAIL = "email";
    /**
     * These keys name entries in the shared preference store. TAG_PREF_ID has the value "id", the
     * same as TAG_ID below, so either constant reaches the same entry when passed to Prefs.
     */
    static final String TAG_PREF_MOBILENO = "mobileno";
    static final String TAG_PREF_ID = "id";
    static final String TAG_PREF_ISLOGIN = "islogin";
    static final String TAG_PREF_FIRSTNAME = "firstname";
    static final String TAG_PREF_LASTNAME = "lastname";
    static final String TAG_PREF_DOB = "DOB";
    static final String TAG_PREF_BOOKINGID = "booking_id";
    static final String TAG_PREF_IS_BOOKING = "isBooking";
    static final String TAG_PREF_PREMIUM = "premium";
    static final String TAG_PREF_PREMIUM_NAME = "premium_name";
    static final String TAG_PREF_PREMIUM_PRICE = "premium_price";
    /**
     * Same value as TAG_COUNTRY_CODE and TAG_WEB_COUNTRY_ID ("country_id"). All three refer to the
     * same key wherever they are used against one store or one JSON object.
     */
    static final String TAG_PREF_COUNTRYID = "country_id";

    // Site Setting
    static final String SITE_SETTING = "site_setting";
    /**
     * Although named as a country code, the value is "country_id", identical to
     * TAG_PREF_COUNTRYID.
     */
    static final String TAG_COUNTRY_CODE = "country_id";
    static final String TAG_COUNTRY_MOBILE_CODE = "country_mobile_code";
    /**
     * Day and night variants are separate keys: a "_day" key and its "_night" counterpart never
     * overlap, so a lookup must pick one explicitly.
     */
    static final String TAG_CT_FLAT_MIN_COST_DAY = "ct_flat_min_cost_day";
    static final String TAG_CT_FLAT_MIN_COST_NIGHT = "ct_flat_min_cost_night";
    static final String TAG_CT_FLAT_MIN_DIST_DAY = "ct_flat_min_dist_day";
    static final String TAG_CT_FLAT_MIN_DIST_NIGHT = "ct_flat_min_dist_night";

    /**
     * Day and hour values are stored under separate keys rather than as one combined duration.
     */
    static final String TAG_PRE_BOOKING_DAY = "pre_booking_day";
    static final String TAG_PRE_BOOKING_HOUR = "pre_booking_hour";

    /**
     * TAG_CATEGORY_COST names the group, while the two keys after it hold the day and night values
     * separately.
     */
    static final String TAG_CATEGORY_COST = "category_cost";
    static final String TAG_CATEGORY_DAY_COST = "category_cost_value_day";
    static final String TAG_CATEGORY_NIGHT_COST = "category_cost_value_night";

    static final String TAG_COST_TYPE = "cost_type";
    static final String TAG_DEFAULT_CATEGORY_ICON = "default_category_icon";
    static final String TAG_COST_STARTING_FROM = "cost_starting_from";

    /**
     * A key for a stored or returned list, not a path. The path for message history is
     * PASSENGER_MESSAGE_HISTORY below.
     */
    static final String TAG_MESSAGE_LIST = "messageslist";

    /**
     * Path-only copy of the suffix used in WEBSERVICE_PASSENGER_MESSAGE_HISTORY.
     */
    static final String PASSENGER_MESSAGE_HISTORY = "/getBroadcastMessageHistory";

    /**
     * Original and V2 keys are kept side by side with distinct values, so data saved under one is
     * not found under the other.
     */
    static final String COST_MATRIX_FLAT = "cost_matrix_flat";
    /**
     * The V2 key differs from COST_MATRIX_FLAT only by the suffix, and the vehicle category keys
     * below follow the same pattern.
     */
    static final String COST_MATRIX_FLATV2 = "cost_matrix_flatV2";
    static final String DAY_FLAT_RATE = "day_flat_rate";
    static final String NIGHT_FLAT_RATE = "night_flat_rate";
    static final String DAY_START_TIME = "day_start_time";
    static final String DAY_END_TIME = "day_end_time";
    static final String NIGHT_START_TIME = "night_start_time";
    static final String NIGHT_END_TIME = "night_end_time";

    /**
     * VEHICLE_CATEGORY_DATA and its V2 counterpart are distinct strings, so entries saved under
     * one key are not visible under the other.
     */
    static final String VEHICLE_CATEGORY_DATA = "vehicle_category_data";
    static final String VEHICLE_CATEGORY_DATAV2 = "vehicle_category_dataV2";

    /**
     * Parameker Login
     */

    static final String OBJECT_GET_NEAREST_DRIVER = "/get_nearest_driver";
    /**
     * Matches the path inside WEBSERVICE_GET_NEAREST_DRIVER. OBJECT_GET_NEAREST_DRIVER above holds
     * the older path that has no WEBSERVICE_ URL built on it.
     */
    static final String OBJECT_GET_NEAREST_DRIVERV2 = "/get_nearest_driverV2";
    static final String OBJECT_BOOKED_TAXI_LIST = "/booked_taxi_list";
    static final String TAG_CANCEL_TAXI_LIST = "cancel_taxi_list";
    static final String OBJECT_CANCELED_TAXI_LIST = "/cancelled_taxi_list";
    /**
     * The OBJECT_ paths here repeat the suffixes of WEBSERVICE_TEXI_TYPE, WEBSERVICE_TAXI_TYPEV2
     * and WEBSERVICE_TAXI_CAT literally.
     */
    static final String OBJECT_TEXI_TYPE = "/get_taxi_type";
    static final String OBJECT_TAXI_TYPEV2 = "/get_taxi_typeV2";
    static final String OBJECT_TAXI_CAT = "/get_cuber_categories";

    // store key

    static final String TAG_ID = "id";
    /**
     * General field keys. TAG_TITLE and TAG_WEB_TITLE share the value "title", but the name keys
     * differ: TAG_FIRSTNAME is "firstname", while TAG_WEB_FIRSTNAME is "first_name".
     */
    static final String TAG_TITLE = "title";
    static final String TAG_FIRSTNAME = "firstname";
    static final String TAG_LASTNAME = "lastname";
    /**
     * "user_id" is also the value of TAG_LOG_USER_ID and TAG_WEB_USERID, so all three name the
     * same field.
     */
    static final String TAG_USER_ID = "user_id";
    static final String TAG_MOBILE_NUMBER = "mobile_number";
    static final String TAG_OTP = "otp";
    /**
     * Generic keys for the status, message and data parts of a response object.
     */
    static final String TAG_STATUS = "status";
    static final String TAG_MESSAGE = "message";
    static final String TAG_DATA = "data";


    /**
     * Bare paths matching the WEBSERVICE_ URLs above. Each is a separate literal, so renaming an
     * endpoint means changing both places.
     */
    static final String OBJECT_LOGIN = "/login";
    static final String OBJECT_LOGINV2 = "/loginV2";
    static final String OBJECT_SIGNUP = "/register";
    static final String OBJECT_USER_LOG = "/register_user_log";
    static final String OBJECT_SEND_OTPCODE = "/send_otp";
    static final String OBJECT_MOBILE_VERIFICATION = "/otp_verification_with_mobile";
    /**
     * Unlike WEBSERVICE_RESEND_OTP, which has OBJECT_RESEND_OTP, the WEBSERVICE_CHANGE_PASSWORD
     * and WEBSERVICE_FAQ URLs have their paths in CHANGE_PASSWORD_URL and GET_FAQ_URL instead.
     */
    static final String OBJECT_FORGOT_PASSWORD = "/forgot_password";

    static final String OBJECT_BOOKING = "/booking";
    static final String OBJECT_BOOKING_V2 = "/bookingV2";
    static final String OBJECT_CANCEL_BOOKING = "/request_for_cancel_booking";
    static final String OBJECT_BOOKING_CANCELLATION_RESON = "/booking_cancellation_reason";
    static final String OBJECT_MY_TRIP = "/my_trip";
    /**
     * Has no OBJECT_ prefix but holds the same suffix as WEBSERVICE_LAST_TRIP_HISTORY,
     * "/my_tasttrip".
     */
    static final String LAST_TRIP = "/my_tasttrip";
    static final String OBJECT_PAST_TRIPS = "/my_past_trips";

    static final String OBJECT_GET_DRIVER = "/get_driver";
    static final String OBJECT_ADD_FAVORITE = "/add_favourite";
    static final String OBJECT_MY_FAVORITE = "/my_favourite";
    static final String OBJECT_REMOVE_FAVORITE = "/remove_favourite";
    static final String OBJECT_FEEDBACK = "/give_feedback";
    static final String OBJECT_VALIDATE_LOCATION = "/validate_location";
    static final String OBJECT_VERIFY_OTP = "/otp_verification";
    static final String OBJECT_COUNTRY_CODE = "/get_country_code";
    static final String OBJECT_CUSTOMER_CARE_NUMBER = "/get_customer_care_number";
    static final String OBJECT_PREMIUM_PLACES = "/get_premium_places";
    /**
     * Likewise has no OBJECT_ prefix. Its value matches the suffix of WEBSERVICE_GET_ALL_COUNT.
     */
    static final String GET_ALL_COUNT = "/get_all_count";
    /**
     * Parameker get history
     */

    static final String TAG_MY_PAST_TRIP = "data_past_trip";
    /**
     * Field keys for trip entries. The car model and plate keys differ from TAG_DRIVER_CAR_MODEL
     * and TAG_DRIVER_NUMBER_PLATE, so the two groups do not share values.
     */
    static final String TAG_MY_PAST_TRIP_CAR_MODEL = "car_model";
    static final String TAG_MY_PAST_TRIP_CAR_NUMBER_PLATE = "car_number_plate";
    static final String TAG_MY_PAST_TRIP_RATING = "ride_rating";

    /**
     * Parameker get booking history
     */

    static final String TAG_MY_BOOKING = "my_booking";

    /**
     * Destination and source coordinates use "destination_"/"source_" keys, while the pickup and
     * drop keys below use "pickup_"/"drop_" keys, so the two sets are not interchangeable.
     */
    static final String TAG_DESTINATION_LATITUDE = "destination_latitude";
    static final String TAG_DESTINATION_LONGITUDE = "destination_longitude";
    static final String TAG_DESTINATION_ADDRESS = "destination_address";

    static final String TAG_SOURCE_LATITUDE = "source_latitude";
    static final String TAG_SOURCE_LONGITUDE = "source_longitude";
    static final String TAG_SOURCE_ADDRESS = "source_address";

    /**
     * Plain "latitude"/"longitude", the same values as TAG_WEB_LATITUDE and TAG_WEB_LONGITUDE.
     */
    static final String TAG_LATITUDE = "latitude";
    static final String TAG_LONGITUDE = "longitude";
    static final String TAG_CATEGORY_ICON = "category_icon";
    static final String TAG_SELECT_CATEGORY_ICON = "selected_category_icon";
    static final String TAG_CATEGORY_SELECTED_ICON = "category_icon_selected";

    /**
     * Same strings as TAG_WEB_DROP_LAT, TAG_WEB_DROP_LONG, TAG_WEB_PICKUP_LAT and
     * TAG_WEB_PICKUP_LONG, so a field keyed by one is found by the other.
     */
    static final String TAG_DROP_LAT = "drop_lat";
    static final String TAG_DROP_LONG = "drop_long";
    static final String TAG_PICKUP_LAT = "pickup_lat";
    static final String TAG_PICKUP_LONG = "pickup_long";

    /**
     * Same value as TAG_WEB_JOB_ID.
     */
    static final String TAG_JOB_ID = "job_id";

    /**
     * Despite the PICKUP prefix, the values are the plain "city", "state" and "country", equal to
     * TAG_WEB_CITY, TAG_WEB_STATE and TAG_WEB_COUNTRY.
     */
    static final String TAG_PICKUP_CITY = "city";
    static final String TAG_PICKUP_STATE = "state";
    static final String TAG_PICKUP_COUNTRY = "country";

    static final String TAG_TAXI_ID = "taxi_id";

    static final String TAG_BOOKING_TYPE = "booking_type";
    static final String TAG_SCHEDULE_TIME = "schedule_time";
    static final String TAG_SCHEDULE_DATE = "schedule_date";

    /**
     * TAG_DROP_FULL_ADRRESS shares "full_dropoff_address" with TAG_WEB_FULL_DROP_POINT.
     * TAG_ADDRESS equals TAG_WEB_ADDRESS.
     */
    static final String TAG_PICKUP_ADRRESS = "pickup_address";
    static final String TAG_DROP_ADRRESS = "drop_address";
    static final String TAG_DROP_FULL_ADRRESS = "full_dropoff_address";
    static final String TAG_ADDRESS = "address";
    static final String TAG_PICKUP_TIME = "pickup_time";
    static final String TAG_PICKUP_DATE = "pickup_date";

    /**
     * The distance key is "oficial_distance", which differs from TAG_WEB_DISTANCE ("distance"), so
     * the two name separate fields.
     */
    static final String TAG_DISTANCE_RIDE = "oficial_distance";
    static final String TAG_TIME_RIDE = "time_ride";

    static final String TAG_CATEGORY = "category";


    /**
     * Same value as TAG_WEB_DRIVER_ID ("driver_id").
     */
    static final String TAG_DERVER_ID = "driver_id";
    static final String TAG_DRIVER_COMPANY_ID = "driver_company_id";
    static final String TAG_DRIVER_PHOTO = "driver_rofie_photo";

    static final String TAG_IS_FEEDBACK_GIVEN = "is_feedback_given";
    static final String TAG_DRIVER_RATING = "driver_rating";
    static final String TAG_DRIVER_IMAGE = "driver_image";
    static final String TAG_DRIVER_NAME = "driver_name";
    static final String TAG_DRIVER_CAR_MODEL = "driver_car_model";
    static final String TAG_DRIVER_NUMBER_PLATE = "driver_car_number_plate";
    static final String TAG_DRIVER_MOBILE = "driver_mobile";

    static final String TAG_CANCEL_BY = "cancel_by";

    /**
     * "date_of_birth" differs from TAG_PREF_DOB ("DOB"), so the preference entry and this field
     * key do not coincide.
     */
    static final String TAG_DOB = "date_of_birth";

    /**
     * Keys for user log entries. TAG_LOG_USER_ID repeats "user_id" under a separate name.
     */
    static final String TAG_LOG_USER_ID = "user_id";
    static final String TAG_LOG_DATE = "date";
    static final String TAG_LOG_USER_ACTION = "user_action";


    // Store value for post data individually
    static final String TAG_WEB_PASSENGERID = "passenger_ids";
    /**
     * TAG_WEB_PASSENGERID is the plural "passenger_ids", while TAG_WEB_USERID is the single
     * "user_id".
     */
    static final String TAG_WEB_USERID = "user_id";
    static final String TAG_WEB_DRIVER_ID = "driver_id";
    static final String TAG_WEB_MOBILE_NO = "mobile_no";
    static final String TAG_WEB_PASSWORD = "password";
    static final String TAG_WEB_TITLE = "title";
    static final String TAG_WEB_FIRSTNAME = "first_name";
    static final String TAG_WEB_LASTNAME = "last_name";
    static final String TAG_WEB_ADDRESS = "address";
    static final String TAG_WEB_VEHICLE_CAT_ID = "vehicle_category_id";
    static final String TAG_WEB_BOOKING_TYPE = "booking_type";
    /**
     * Coordinates are split into separate latitude and longitude fields for pickup and drop.
     */
    static final String TAG_WEB_PICKUP_LAT = "pickup_lat";
    static final String TAG_WEB_PICKUP_LONG = "pickup_long";
    static final String TAG_WEB_DROP_LAT = "drop_lat";
    static final String TAG_WEB_DROP_LONG = "drop_long";
    static final String TAG_WEB_PICKUP_TIME = "pickup_time";
    static final String TAG_WEB_FAVOURITE_ID = "favourite_id";
    static final String TAG_WEB_DISTANCE = "distance";
    static final String TAG_WEB_DROP_POINT = "drop_point";
    /**
     * TAG_WEB_DROP_POINT and TAG_WEB_FULL_DROP_POINT are separate fields, "drop_point" and
     * "full_dropoff_address".
     */
    static final String TAG_WEB_FULL_DROP_POINT = "full_dropoff_address";
    static final String TAG_WEB_PICKUP_POINT = "pickup_point";
    static final String TAG_WEB_COUNTRY = "country";
    static final String TAG_WEB_STATE = "state";
    static final String TAG_WEB_CITY = "city";
    static final String TAG_WEB_REMARK = "remark";
    static final String TAG_WEB_OTP = "otp";
    static final String TAG_WEB_CITY_ID = "city_id";
    static final String TAG_WEB_PICKUP_DATE = "pickup_date";

    /**
     * The price travels under "cost_of_journey", not a key named "price".
     */
    static final String TAG_WEB_PRICE = "cost_of_journey";
    static final String TAG_WEB_RATING = "rating";
    static final String TAG_WEB_FEEDBACK = "feedback";
    static final String TAG_WEB_PREMIUM = "is_premium";
    static final String TAG_WEB_LONGITUDE = "longitude";
    static final String TAG_WEB_LATITUDE = "latitude";
    /**
     * The token and device type are separate fields.
     */
    static final String TAG_WEB_TOKEN_FCM = "device_token";
    static final String TAG_WEB_DEVICE_TYPE = "device_type";
    static final String TAG_WEB_JOB_ID = "job_id";
    static final String TAG_WEB_CANCELLATION_ID = "cancellation_id";
    static final String TAG_WEB_COUNTRY_ID = "country_id";
    static final String TAG_WEB_COUNTRY_NAME = "country_name";
    static final String TAG_WEB_COUNTRY_CODE = "country_code";

    /**
     * The route field key is "request_route", with no matching path constant in this interface.
     */
    static final String TAG_WEB_ROUTE = "request_route";


}
