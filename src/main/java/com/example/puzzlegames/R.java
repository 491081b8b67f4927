package com.example.puzzlegames;

public final class R {

    private R() {}

    public static final class bool {
        private bool() {}

        public static int testMode = 2130968579;
    }

    public static final class color {
        private color() {}

        public static int background_color = 2131034141;

        public static int black = 2131034146;
        public static int colorAccent = 2131034161;
        public static int colorPrimary = 2131034162;
        public static int white = 2131034889;
    }

    public static final class drawable {
        private drawable() {}

        public static int grid_background = 2131165319;

        public static int ic_hint = 2131165329;
        public static int ic_launcher_background = 2131165331;
        public static int ic_launcher_foreground = 2131165332;
        public static int ic_reset = 2131165340;
        public static int image = 2131165342;
        public static int pause = 2131165416;
        public static int piece_option_background = 2131165417;
        public static int play = 2131165418;
        public static int preview_border = 2131165419;
        public static int puzzle_image = 2131165420;
    }

    public static final class id {
        private id() {}
        public static int bannercontener = 2131230809;
        public static int boardContainer = 2131230817;
        public static int hintImage = 2131230937;
        public static int hintImageButton = 2131230938;
        public static int imageView = 2131230950;
        public static int main = 2131230972;
        public static int moveCounter = 2131231008;
        public static int pieceContainer = 2131231082;
        public static int pieceContainerLinear = 2131231083;
        public static int pieceOptionsLayout = 2131231084;
        public static int pieces16TextView = 2131231085;
        public static int pieces25TextView = 2131231086;
        public static int pieces9TextView = 2131231087;
        public static int puzzleBoard = 2131231094;


        public static int recyclerView = 2131231098;
        public static int resetImageButton = 2131231100;
        public static int shareButton = 2131231131;

        public static int stopMusicImageView = 2131231166;
        public static int toolbar = 2131231206;
        public static int topBar = 2131231208;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427356;
        public static int activity_puzzle_gallery = 2131427357;


        public static int item_image = 2131427376;



    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
    }

    public static final class raw {
        private raw() {}
        public static int match_sound = 2131689472;
        public static int soundeffect = 2131689473;
    }

    public static final class string {
        private string() {}
        public static int Banner_Android = 2131755008;
        public static int Interstitial_Android = 2131755009;


        public static int app_name = 2131755038;
        public static int unityGameID = 2131755177;

    }

    public static final class style {
        private style() {}
        public static int Base_Theme_PuzzleGames = 2131820664;
        public static int Theme_PuzzleGames = 2131821173;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 2131951617;
        public static int data_extraction_rules = 2131951618;
    }
}
