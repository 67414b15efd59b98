package com.bytedance.frameworks.plugin;

public final class R
{
    public static final class anim
    {
    	public static final int half_fade_in;
    	public static final int half_fade_out;
    	
    	static {
    		half_fade_in = 2130771992;
    		half_fade_out = 2130771993;
    	}
    }
    
    public static final class drawable
    {
    	public static final int plugin_loading_text = 2131099764;
        public static final int plugin_splash = 2131099765;
    }
    
    public static final class id
    {
    	public static final int plugin_list;
    	public static final int plugin_package_name;
    	public static final int plugin_version_code;
    	public static final int plugin_type;
    	public static final int plugin_lifecycle;
        public static final int back;
        public static final int refresh;
        
        static {
        	plugin_list = 2131165341;
        	plugin_package_name = 2131165342;
        	plugin_version_code = 2131165344;
        	plugin_type = 2131165343;
        	plugin_lifecycle = 2131165340;
        	back = 2131165263;
        	refresh = 2131165348;
        }
    }
    
    public static final class layout
    {
    	public static final int activity_plugin_list;
    	public static final int adapter_plugin_item;
    	
    	static {
    		activity_plugin_list = 2131361820;
    		adapter_plugin_item = 2131361822;
    	}
    }
    
    public static final class string
    {
        public static final int stub_provider_description = 2131492948;		
        public static final int stub_service_name = 2131492949;
	public static final int hours_ago = 2131492942;
        public static final int just_now = 2131492943;
        public static final int minutes_ago = 2131492945;
    }
    
    public static final class style 
    {
    	public static final int Theme_PluginSplash = 2131558678;
    }
}
