package cc.pribetia.spritz;

public final class R {
    private R() {
        // Prevent instantiation
    }
    
    public static final class drawable {
        private drawable() {
            // Prevent instantiation
        }
        
        public static int ic_launcher_background = 2131165278;
        
        public static int ic_launcher_foreground = 2131165279;
    }
    
    public static final class mipmap {
        private mipmap() {
            // Prevent instantiation
        }
        
        public static int ic_launcher = 2131492864;
        
        public static int ic_launcher_round = 2131492865;
    }
    
    public static final class string {
        private string() {
            // Prevent instantiation
        }
        
        public static int app_name = 2131558430;
    }
}
