package com.zalritia.servermonitor;

public final class R {
    public static final class array {
        public static final int listArray=0x7f050000;
        public static final int listValues=0x7f050001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int alert=0x7f020000;
        public static final int heartbeat=0x7f020001;
        public static final int heartbeatflatline=0x7f020002;
        public static final int ic_menu_add=0x7f020003;
        public static final int ic_menu_delete=0x7f020004;
        public static final int ic_menu_edit=0x7f020005;
        public static final int ic_menu_preferences=0x7f020006;
        public static final int ic_menu_refresh=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int logo=0x7f020009;
        public static final int no=0x7f02000a;
        public static final int ok=0x7f02000b;
        public static final int refresh=0x7f02000c;
        public static final int running_notification_icon=0x7f02000d;
        public static final int running_notification_icon2=0x7f02000e;
        public static final int stop=0x7f02000f;
        public static final int terminal=0x7f020010;
        public static final int w_error=0x7f020011;
        public static final int w_ok=0x7f020012;
        public static final int widget_bg=0x7f020013;
        public static final int widget_bg_normal=0x7f020014;
        public static final int widget_bg_pressed=0x7f020015;
        public static final int widget_bg_selected=0x7f020016;
    }
    public static final class id {
        public static final int ServerStatus=0x7f080001;
        public static final int bottomtext=0x7f08000b;
        public static final int btnClick2=0x7f080005;
        public static final int crud_btn=0x7f080011;
        public static final int crud_heading=0x7f08000c;
        public static final int crud_name=0x7f08000e;
        public static final int crud_name_heading=0x7f08000d;
        public static final int crud_url=0x7f080010;
        public static final int crud_url_heading=0x7f08000f;
        public static final int http_response=0x7f080004;
        public static final int linearLayout1=0x7f080000;
        public static final int logo=0x7f080009;
        public static final int row_logo=0x7f080006;
        public static final int serverName=0x7f080002;
        public static final int serverUrl=0x7f080003;
        public static final int status_img=0x7f080012;
        public static final int status_text=0x7f080013;
        public static final int text1=0x7f080007;
        public static final int text2=0x7f080008;
        public static final int toptext=0x7f08000a;
    }
    public static final class layout {
        public static final int detail=0x7f030000;
        public static final int main=0x7f030001;
        public static final int main_item_two_line_row=0x7f030002;
        public static final int row=0x7f030003;
        public static final int server_crud=0x7f030004;
        public static final int w_main=0x7f030005;
    }
    public static final class string {
        public static final int a_ports=0x7f06000c;
        public static final int add_item=0x7f060003;
        public static final int app_name=0x7f060001;
        public static final int delete=0x7f060008;
        public static final int edit=0x7f060007;
        public static final int ftp=0x7f06000b;
        public static final int hello=0x7f060000;
        public static final int http=0x7f060009;
        public static final int main_no_items=0x7f060002;
        public static final int mysql=0x7f06000a;
        public static final int preferences=0x7f06000e;
        public static final int reload_list=0x7f060004;
        public static final int ssh=0x7f06000d;
        public static final int widget_name=0x7f060006;
        public static final int widget_text=0x7f060005;
    }
    public static final class style {
        public static final int WidgetBackground=0x7f070000;
    }
    public static final class xml {
        public static final int config=0x7f040000;
        public static final int server_monitor_widget_provider=0x7f040001;
    }
}
