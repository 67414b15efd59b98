package com.bytedance.common.utility;

public final class R
{
    public static final class string
    {
        public static final int hours_ago = 2131492942;
        public static final int just_now = 2131492943;
        public static final int minutes_ago = 2131492945;
    }
}
