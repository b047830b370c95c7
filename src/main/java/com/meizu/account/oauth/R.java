package com.meizu.account.oauth;

public final class R {
  public static final class string {
    public static final int app_name = 2131427350;

    public static final int context_is_null = 2131427618;

    public static final int error_is_throwed = 2131427619;

    public static final int future_result_is_null = 2131427620;

    public static final int get_cancel = 2131427621;

    public static final int get_token_failed = 2131427622;

    public static final int intent_handle = 2131427623;

    public static final int scope_null_token = 2131427628;

    public static final int sync_timeout = 2131427629;

    public static final int uid_not_match = 2131427630;

    public static final int unkown_error = 2131427631;

    public static final int unsupport_operation = 2131427632;
  }

}
