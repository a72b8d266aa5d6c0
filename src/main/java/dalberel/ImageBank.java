package dalberel;

import javax.microedition.lcdui.Image;

import unnamed.ImageCache;

/**
 * The game's image registry. Every id below indexes the path table, and images are loaded on
 * first use and kept until released. Assets is the same registry under another name.
 */
public class ImageBank {

    // Shared by several screens.
    public static final int MENU_BACKGROUND = 0;
    /**
     * Ids run from 0 with no gaps and each one indexes PATHS directly; a new id needs its path
     * inserted at the same position.
     */
    public static final int CLOUD = 1;
    public static final int FRONT_STRIP = 2;
    public static final int BACK_STRIP = 3;
    public static final int CONTENT_PANEL = 4;
    public static final int CONTENT_PANEL_ALT = 5;
    public static final int FOOTER = 6;
    public static final int PAGE_ARROWS = 7;
    public static final int PAGE_ARROWS_SELECTED = 8;
    public static final int PAGE_SEPARATOR = 9;
    /**
     * Lower-case ids work exactly like the upper-case ones.
     */
    public static final int buttonNormal = 10;
    public static final int buttonSelected = 11;

    // Help screen.
    public static final int INFO_TITLE = 12;

    // In-game menu.
    public static final int menuBackground = 13;
    public static final int menuItems = 14;

    // Levels and achievements screen.
    public static final int LEVELS_TITLE = 15;
    public static final int LIST_PANEL = 16;
    public static final int LEVELS_PANEL_ALT = 17;
    public static final int LEVELS_LIST_ALT = 18;
    public static final int LIST_BUTTON = 19;
    public static final int LIST_BUTTON_SELECTED = 20;
    public static final int LIST_LABELS = 21;
    public static final int ENTRY_BG = 22;
    public static final int ENTRY_DONE_BG = 23;
    public static final int BADGE = 24;
    public static final int BADGE_DONE = 25;
    public static final int POINTS_ICON = 26;

    // Result screen.
    public static final int RESULT_BACKGROUND = 27;
    public static final int RESULT_BANNER = 28;
    public static final int RESULT_LOGO = 29;
    public static final int RESULT_MEDAL = 30;
    public static final int SCORE_LABEL = 31;
    public static final int SCORE_DIGITS = 32;
    public static final int STAR_EMPTY = 33;
    public static final int STAR_FULL = 34;
    public static final int BALLOON_1 = 35;
    public static final int BALLOON_2 = 36;
    public static final int BALLOON_3 = 37;
    public static final int BALLOON_4 = 38;
    public static final int BALLOON_5 = 39;
    public static final int BUTTON_FRAME = 40;
    public static final int BUTTON_LABELS = 41;

    // Shop.
    public static final int shopBackground = 42;
    /**
     * The shop ids run from 42 to 56 in the same order as their paths.
     */
    public static final int shopTitle = 43;
    public static final int shopFrameLeft = 44;
    public static final int shopFrameMid = 45;
    public static final int shopFrameRight = 46;
    public static final int shopBackButton = 47;
    public static final int shopArrow = 48;
    public static final int shopConfirmIcon = 49;
    public static final int shopItemBg = 50;
    public static final int shopCellNormal = 51;
    public static final int shopCellSelected = 52;
    public static final int shopPriceIcon = 53;
    public static final int shopDigits = 54;
    public static final int shopExtraA = 55;
    public static final int shopExtraB = 56;

    // Effects drawn by EffectsLayer.
    public static final int floaterSprites = 57;
    /**
     * boomSprite and BOOM_SHEET load different files, so releasing one leaves the other loaded.
     */
    public static final int boomSprite = 58;
    public static final int hitMarkSprites = 59;
    public static final int hitMarkSmall = 60;
    public static final int flashSprites = 61;
    public static final int flashSprites2 = 62;
    /**
     * flashSprites2 loads flash_burst.png rather than a second flash frame.
     */
    public static final int dustSprites = 63;
    /**
     * dustDigits loads dust_strip.png.
     */
    public static final int dustDigits = 64;
    public static final int sparkSprites = 65;
    public static final int sparkSprites2 = 66;
    public static final int comboSprite = 67;

    // Balloon sheets, five frames of 45x75.
    public static final int TYPE_A = 68;
    public static final int TYPE_B = 69;
    public static final int TYPE_C = 70;
    public static final int TYPE_D = 71;
    public static final int TYPE_E = 72;
    public static final int TYPE_F = 73;

    // Fruit sheets, three frames.
    public static final int TYPE_G = 74;
    /**
     * TYPE_G to TYPE_J are fruit sheets of three frames each.
     */
    public static final int TYPE_H = 75;
    public static final int TYPE_I = 76;
    public static final int TYPE_J = 77;

    // Wolves and the player.
    public static final int SHEEP_WALK = 78;
    /**
     * The SHEEP_ ids sit in the wolves and player group, and each loads its own file.
     */
    public static final int SHEEP_HOP = 79;
    public static final int SHEEP_IDLE = 80;
    public static final int SHEEP_DROP = 81;
    public static final int SHEEP_DEAD = 82;
    public static final int WOLF_SPRITE = 83;
    public static final int BONUS_ICON = 84;
    public static final int IMG_BODY = 85;
    public static final int IMG_LEG = 86;
    /**
     * Uses this spelling because its path is /img/game/scaple.png.
     */
    public static final int IMG_SCAPLE = 87;
    public static final int IMG_RISE = 88;
    public static final int IMG_BURST = 89;
    public static final int IMG_FALL = 90;

    // Play screen scenery and HUD.
    public static final int SKY_BACKGROUND = 91;
    public static final int BONUS_BACKGROUND = 92;
    public static final int TOP_BAR = 93;
    public static final int BOTTOM_BAR = 94;
    public static final int TITLE_BAR = 95;
    public static final int CLOUD_A = 96;
    public static final int CLOUD_B = 97;
    public static final int SLOT_FRAME = 98;
    public static final int SLOT_ICON = 99;
    public static final int PANEL_TOP = 100;
    public static final int PANEL_LEFT = 101;
    public static final int PANEL_BACK = 102;
    public static final int PANEL_BOTTOM = 103;
    public static final int ROW_ICON = 104;
    public static final int LEVEL_ICON = 105;
    public static final int SCORE_ICON = 106;
    public static final int COUNTER_ICON = 107;
    public static final int TIMER_ICON = 108;
    public static final int PAUSE_ICON = 109;
    public static final int HINT_PANEL = 110;
    public static final int TUTORIAL_HINT = 111;
    /**
     * The ids from 91 to 121 are the play screen scenery and HUD, in path order.
     */
    public static final int SCENE_STRIP = 112;
    public static final int WAVE_BACK = 113;
    public static final int HILL_STRIP = 114;
    public static final int STRIP = 115;
    public static final int GRASS_TUFT = 116;
    public static final int HAND_SPRITE = 117;
    public static final int DIGITS = 118;
    public static final int SMALL_DIGITS = 119;
    public static final int PROP_ICONS = 120;
    public static final int SKILL_ICONS = 121;

    // Sheets released with the play screen.
    public static final int PLAYER_SHEET = 122;
    /**
     * Sheets in this group are loaded and released one id at a time; releasing one does not
     * release the others.
     */
    public static final int WOLF_SHEET = 123;
    public static final int WOLF_FALL_SHEET = 124;
    public static final int BALLOON_SHEET = 125;
    public static final int DART_SHEET = 126;
    public static final int FRUIT_SHEET = 127;
    public static final int BOMB_SHEET = 128;
    public static final int LADDER_IMAGE = 129;
    public static final int BOOM_SHEET = 130;
    public static final int SCORE_SHEET = 131;
    public static final int HARP_SHEET = 132;
    public static final int NET_SHEET = 133;
    public static final int SHIELD_SHEET = 134;
    public static final int MAGNET_SHEET = 135;
    public static final int LIGHTNING_SHEET = 136;
    public static final int SPEED_SHEET = 137;
    /**
     * This is the last id, so PATHS must hold 139 entries.
     */
    public static final int PROP_FALL_SHEET = 138;

    /** Resource path of every image, indexed by id. */
    private static final String[] PATHS = {
        "/img/common/menu_background.png", // MENU_BACKGROUND
        "/img/common/cloud.png", // CLOUD
        "/img/common/front_strip.png", // FRONT_STRIP
        "/img/common/back_strip.png", // BACK_STRIP
        "/img/common/content_panel.png", // CONTENT_PANEL
        "/img/common/content_panel_alt.png", // CONTENT_PANEL_ALT
        "/img/common/footer.png", // FOOTER
        "/img/common/page_arrows.png", // PAGE_ARROWS
        "/img/common/page_arrows_selected.png", // PAGE_ARROWS_SELECTED
        "/img/common/page_separator.png", // PAGE_SEPARATOR
        "/img/common/button_normal.png", // buttonNormal
        "/img/common/button_selected.png", // buttonSelected
        "/img/info/title.png", // INFO_TITLE
        "/img/menu/background.png", // menuBackground
        "/img/menu/items.png", // menuItems
        "/img/levels/title.png", // LEVELS_TITLE
        "/img/levels/list_panel.png", // LIST_PANEL
        "/img/levels/panel_alt.png", // LEVELS_PANEL_ALT
        "/img/levels/list_alt.png", // LEVELS_LIST_ALT
        "/img/levels/list_button.png", // LIST_BUTTON
        "/img/levels/list_button_selected.png", // LIST_BUTTON_SELECTED
        "/img/levels/list_labels.png", // LIST_LABELS
        "/img/levels/entry_bg.png", // ENTRY_BG
        "/img/levels/entry_done_bg.png", // ENTRY_DONE_BG
        "/img/levels/badge.png", // BADGE
        "/img/levels/badge_done.png", // BADGE_DONE
        "/img/levels/points_icon.png", // POINTS_ICON
        "/img/result/background.png", // RESULT_BACKGROUND
        "/img/result/banner.png", // RESULT_BANNER
        "/img/result/logo.png", // RESULT_LOGO
        "/img/result/medal.png", // RESULT_MEDAL
        "/img/result/score_label.png", // SCORE_LABEL
        "/img/result/score_digits.png", // SCORE_DIGITS
        "/img/result/star_empty.png", // STAR_EMPTY
        "/img/result/star_full.png", // STAR_FULL
        "/img/result/balloon_1.png", // BALLOON_1
        "/img/result/balloon_2.png", // BALLOON_2
        "/img/result/balloon_3.png", // BALLOON_3
        "/img/result/balloon_4.png", // BALLOON_4
        "/img/result/balloon_5.png", // BALLOON_5
        "/img/result/button_frame.png", // BUTTON_FRAME
        "/img/result/button_labels.png", // BUTTON_LABELS
        "/img/shop/background.png", // shopBackground
        "/img/shop/title.png", // shopTitle
        "/img/shop/frame_left.png", // shopFrameLeft
        "/img/shop/frame_mid.png", // shopFrameMid
        "/img/shop/frame_right.png", // shopFrameRight
        "/img/shop/back_button.png", // shopBackButton
        "/img/shop/arrow.png", // shopArrow
        "/img/shop/confirm_icon.png", // shopConfirmIcon
        "/img/shop/item_bg.png", // shopItemBg
        "/img/shop/cell_normal.png", // shopCellNormal
        "/img/shop/cell_selected.png", // shopCellSelected
        "/img/shop/price_icon.png", // shopPriceIcon
        "/img/shop/digits.png", // shopDigits
        "/img/shop/extra_a.png", // shopExtraA
        "/img/shop/extra_b.png", // shopExtraB
        "/img/fx/floater.png", // floaterSprites
        "/img/fx/boom.png", // boomSprite
        "/img/fx/hit_mark.png", // hitMarkSprites
        "/img/fx/hit_mark_small.png", // hitMarkSmall
        "/img/fx/flash.png", // flashSprites
        "/img/fx/flash_burst.png", // flashSprites2
        "/img/fx/dust.png", // dustSprites
        "/img/fx/dust_strip.png", // dustDigits
        "/img/fx/spark.png", // sparkSprites
        "/img/fx/spark_alt.png", // sparkSprites2
        "/img/fx/combo.png", // comboSprite
        "/img/game/type_a.png", // TYPE_A
        "/img/game/type_b.png", // TYPE_B
        "/img/game/type_c.png", // TYPE_C
        "/img/game/type_d.png", // TYPE_D
        "/img/game/type_e.png", // TYPE_E
        "/img/game/type_f.png", // TYPE_F
        "/img/game/type_g.png", // TYPE_G
        "/img/game/type_h.png", // TYPE_H
        "/img/game/type_i.png", // TYPE_I
        "/img/game/type_j.png", // TYPE_J
        "/img/game/sheep_walk.png", // SHEEP_WALK
        "/img/game/sheep_hop.png", // SHEEP_HOP
        "/img/game/sheep_idle.png", // SHEEP_IDLE
        "/img/game/sheep_drop.png", // SHEEP_DROP
        "/img/game/sheep_dead.png", // SHEEP_DEAD
        "/img/game/wolf_sprite.png", // WOLF_SPRITE
        "/img/game/bonus_icon.png", // BONUS_ICON
        "/img/game/body.png", // IMG_BODY
        "/img/game/leg.png", // IMG_LEG
        "/img/game/scaple.png", // IMG_SCAPLE
        "/img/game/rise.png", // IMG_RISE
        "/img/game/burst.png", // IMG_BURST
        "/img/game/fall.png", // IMG_FALL
        "/img/game/sky_background.png", // SKY_BACKGROUND
        "/img/game/bonus_background.png", // BONUS_BACKGROUND
        "/img/game/top_bar.png", // TOP_BAR
        "/img/game/bottom_bar.png", // BOTTOM_BAR
        "/img/game/title_bar.png", // TITLE_BAR
        "/img/game/cloud_a.png", // CLOUD_A
        "/img/game/cloud_b.png", // CLOUD_B
        "/img/game/slot_frame.png", // SLOT_FRAME
        "/img/game/slot_icon.png", // SLOT_ICON
        "/img/game/panel_top.png", // PANEL_TOP
        "/img/game/panel_left.png", // PANEL_LEFT
        "/img/game/panel_back.png", // PANEL_BACK
        "/img/game/panel_bottom.png", // PANEL_BOTTOM
        "/img/game/row_icon.png", // ROW_ICON
        "/img/game/level_icon.png", // LEVEL_ICON
        "/img/game/score_icon.png", // SCORE_ICON
        "/img/game/counter_icon.png", // COUNTER_ICON
        "/img/game/timer_icon.png", // TIMER_ICON
        "/img/game/pause_icon.png", // PAUSE_ICON
        "/img/game/hint_panel.png", // HINT_PANEL
        "/img/game/tutorial_hint.png", // TUTORIAL_HINT
        "/img/game/scene_strip.png", // SCENE_STRIP
        "/img/game/wave_back.png", // WAVE_BACK
        "/img/game/hill_strip.png", // HILL_STRIP
        "/img/game/strip.png", // STRIP
        "/img/game/grass_tuft.png", // GRASS_TUFT
        "/img/game/hand_sprite.png", // HAND_SPRITE
        "/img/game/digits.png", // DIGITS
        "/img/game/small_digits.png", // SMALL_DIGITS
        "/img/game/prop_icons.png", // PROP_ICONS
        "/img/game/skill_icons.png", // SKILL_ICONS
        "/img/game/player_sheet.png", // PLAYER_SHEET
        "/img/game/wolf_sheet.png", // WOLF_SHEET
        "/img/game/wolf_fall_sheet.png", // WOLF_FALL_SHEET
        "/img/game/balloon_sheet.png", // BALLOON_SHEET
        "/img/game/dart_sheet.png", // DART_SHEET
        "/img/game/fruit_sheet.png", // FRUIT_SHEET
        "/img/game/bomb_sheet.png", // BOMB_SHEET
        "/img/game/ladder.png", // LADDER_IMAGE
        "/img/game/boom_sheet.png", // BOOM_SHEET
        "/img/game/score_sheet.png", // SCORE_SHEET
        "/img/game/harp_sheet.png", // HARP_SHEET
        "/img/game/net_sheet.png", // NET_SHEET
        "/img/game/shield_sheet.png", // SHIELD_SHEET
        "/img/game/magnet_sheet.png", // MAGNET_SHEET
        "/img/game/lightning_sheet.png", // LIGHTNING_SHEET
        "/img/game/speed_sheet.png", // SPEED_SHEET
        "/img/game/prop_fall_sheet.png", // PROP_FALL_SHEET
    };

    /**
     * Built once when the class loads. Every id maps to a fixed cache slot through its position in
     * PATHS.
     */
    private static final ImageCache CACHE = ImageCache.of(PATHS);

    /**
     * Three pages of how-to-play text in RichTextRenderer markup, drawn in black by InfoScreen.
     */
    public static final String[] helpPages = {
        "#R上下键#n：移动喜羊羊#r"
                + "#R确认键#n：发射飞镖#r#r"
                + "灰太狼吊在气球下从天而降，射破气球就能把它打下去。#r#r"
                + "射破气球能得分，射中灰太狼的子弹和水果也能得分。",
        "没有被打下去的灰太狼落地后，会沿着右边的梯子往上爬。#r"
                + "逃脱的灰太狼越多越危险，小心它们的偷袭，被击中会失去一条生命。#r"
                + "用#R驱狼竖琴#n可以赶走逃脱的灰太狼。",
        "#R1#n 时光闹钟：敌人停止10秒#r"
                + "#R2#n 驱狼竖琴：赶走逃脱的狼#r"
                + "#R3#n 捕狼网：网住灰太狼#r"
                + "#R4#n 连发：飞镖连续发射#r"
                + "#R5#n 防狼套装：保护30秒#r"
                + "#R6#n 强力磁石：吸走下落的狼#r"
                + "#R7#n 驱狼光波：光波横扫全场#r"
                + "#R8#n 替身玩偶：多一条生命#r"
                + "#R0键#n或#R返回键#n：打开菜单",
    };

    /**
     * One description per shop cell, indexed [row][column]: column 0 holds props 0..3 and column 1
     * props 4..7.
     */
    public static final String[][] shopDescriptions = {
        { "#R时光闹钟#n#r让所有敌人停止行动10秒。", "#R驱狼竖琴#n#r赶走所有逃脱的灰太狼。" },
        { "#R捕狼网#n#r撒出大网，网住灰太狼。", "#R连发#n#r飞镖可以连续发射。" },
        { "#R防狼套装#n#r30秒内不受灰太狼伤害。", "#R强力磁石#n#r吸走正在下落的灰太狼。" },
        { "#R驱狼光波#n#r放出光波，横扫场上的灰太狼。", "#R替身玩偶#n#r多一条生命。" },
    };

    /** Only Assets extends this class; nothing creates an instance. */
    protected ImageBank() {
    }

    /**
     * Returns the image for an id, loading it on first use. A missing file throws a
     * RuntimeException naming the path.
     */
    public static Image getImage(int id) {
        // The same loaded image is returned until release is called for this id.
        return CACHE.getImage(id);
    }

    /** Drops the held image; the next getImage loads it again. Ids not loaded are fine. */
    public static void release(int id) {
        // Callers that still hold the Image keep using it; only the cache drops it.
        // GameMain.runHome releases MENU_BACKGROUND in a finally block.
        CACHE.releaseImage(id);
    }

    /** Same as getImage. */
    public static Image image(int id) {
        // An alias kept so callers can use either name.
        return getImage(id);
    }

    /** Same as release. */
    public static void releaseImage(int id) {
        // An alias of release.
        release(id);
    }

    /** Same as release. */
    public static void freeImage(int id) {
        // An alias of release.
        release(id);
    }
}
