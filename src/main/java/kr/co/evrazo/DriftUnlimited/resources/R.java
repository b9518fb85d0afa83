package kr.co.evrazo.DriftUnlimited.resources;

public final class R {
	private R() {}

    public static final class drawable {
        public static final int icon = 0x7f050020;        //아이콘 이미지 ID
    
        private drawable() {}
    }
    
    public static final class string {
    	public static final int app_id = 0x7f0a000e; //앱 ID
    	public static final int app_name = 0x7f0a000f;  //앱 이름

    	private string() {}
    }
    
}
