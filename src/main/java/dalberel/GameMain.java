/*
 * A single canvas instance runs the whole game from run(): it loads saved prop counts and
 * achievement flags, then alternates between the blocking home menu (state 1) and frame-by-frame
 * play of a DalbeRelLevel (state 2) until state becomes 0. startGame builds a fresh level and
 * switches to play. finishGame marks reached achievements, recounts points into
 * DalbeRelLevel.totalPoints and saves. refresh moves shop purchases from itemStats into props and
 * saves. prepareShop stores the platform balance in orderResult.
 */
package dalberel;

import javax.microedition.lcdui.Image;

import unnamed.DialogManager;
import unnamed.GameClient;
import unnamed.GameView;
import unnamed.KeyState;
import unnamed.LabeledValue;
import unnamed.StringPair;
import unnamed.TranslatedGraphics;

/**
 * 游戏主画布：主界面、游戏循环、道具、成就和平台存档。
 * 
 */
public final class GameMain extends GameView implements Runnable, GameConfig {

    /**
     * The position of each name is the prop index shared by props, itemStats and
     * shopMenu.itemPrices.
     */
    private static final String[] propNames = { "时光闹钟", "捕狼网", "防狼套装", "驱狼光波", "驱狼竖琴", "连发", "强力磁石", "替身玩偶" };

    private static final String[] homeEntries = { "开始游戏", "新手教学", "成就", "退出游戏" };

    public static GameMain instance = new GameMain();

    /**
     * Set by startGame on every start; true only when the home entry at index 1 was chosen.
     */
    public static boolean tutorialMode;

    /**
     * 1 主界面, 2 游戏中, 0 已退出
     */
    public int state = 1;

    /**
     * 道具: 名称, 价格, 数量
     */
    public LevelInfo[] props = new LevelInfo[8];

    /**
     * 每种道具新购买的数量, 由商店记录
     */
    public Stats[] itemStats = new Stats[8];

    public ShopMenu shopMenu;

    /**
     * 成就: 名称, 说明, 点数, 完成条件
     */
    public LevelInfo[][] entries = new LevelInfo[stageTexts.length][];

    /**
     * 最近一次查询余额或购买的结果
     */
    public LabeledValue orderResult = new LabeledValue();

    /**
     * 平台存档: 道具数量和已完成的成就
     */
    private static final String propsSaveId = "1";
    private static final String entriesSaveId = "2";

    /**
     * Replaced by startGame; playFrame dereferences it, so it must be set before state becomes 2.
     */
    DalbeRelLevel currentLevel;
    /**
     * Kept across visits, so the home menu reopens on the entry chosen last.
     */
    private int homeIndex;
    /**
     * Starts at 0, so the first timeElapsed call returns true for any non-negative ms.
     */
    private long lastTime;

    private GameMain() {
        // itemStats is filled before ShopMenu is built, and props after it, because the prop
        // labels read shopMenu.itemPrices.
        for (int i = 0; i < props.length; i++) {
            itemStats[i] = new Stats();
        }
        shopMenu = new ShopMenu(this);
        for (int i = 0; i < props.length; i++) {
            props[i] = new LevelInfo();
            props[i].setTitle(propNames[i]);
            props[i].setLabel(shopMenu.itemPrices[i] + "游戏币");
        }
        // Each stageTexts entry holds title, label, points and threshold. A non-numeric points or
        // threshold value makes parseInt throw during class initialisation.
        for (int row = 0; row < stageTexts.length; row++) {
            entries[row] = new LevelInfo[stageTexts[row].length];
            for (int i = 0; i < stageTexts[row].length; i++) {
                LevelInfo entry = new LevelInfo();
                entry.setTitle(stageTexts[row][i][0]);
                entry.setLabel(stageTexts[row][i][1]);
                entry.setCount(Integer.parseInt(stageTexts[row][i][2]));
                entry.setLevel(Integer.parseInt(stageTexts[row][i][3]));
                entries[row][i] = entry;
            }
        }
    }

    public final void run() {
        DialogManager.init(this);
        loadItems();
        // runHome blocks until an entry is chosen; it returns with state 1, 2 or 0, and this loop
        // re-checks the state.
        while (state != 0) {
            if (state == 1) {
                runHome();
            } else {
                long now = System.currentTimeMillis();
                playFrame();
                try {
                    // Pads each frame to about 125 ms. A 40 ms frame sleeps 85 ms; a 140 ms frame
                    // sleeps 0.
                    long sleepTime = 125 - (System.currentTimeMillis() - now);
                    Thread.sleep(sleepTime > 0 ? sleepTime : 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 游戏中的一帧; 输入或结束处理可能回到主界面, 此后本帧不再继续。
     */
    final void playFrame() {
        currentLevel.handleInput(getKeyState());
        if (state == 2) {
            currentLevel.update();
        }
        // Checked again because update can also leave play, and painting after that would draw
        // over the screen that took over.
        if (state == 2) {
            currentLevel.paint(getGraphicsWrapper());
            flushGraphics();
        }
    }

    /**
     * 新建关卡世界, 与 DalbeRelLevel 重新开始时的做法相同, 然后进入游戏。
     */
    final void startGame(boolean tutorial) {
        tutorialMode = tutorial;
        currentLevel = new DalbeRelLevel(this);
        currentLevel.objectBank = new EffectsLayer(currentLevel);
        currentLevel.world = new SheepActor();
        currentLevel.spriteBank = new SheepField();
        DalbeRelLevel.player = SheepActor.newState();
        // Set last, so the run loop plays frames only after the level and player are fully built.
        state = 2;
    }

    /**
     * 主界面: 上下键选择, 确认键执行选中的条目。
     */
    private void runHome() {
        KeyState keyState = getKeyState();
        TranslatedGraphics graphics = getGraphicsWrapper();
        boolean chosen = false;
        try {
            while (!chosen) {
                if (keyState.consume(4096)) {
                    // Adding length - 1 instead of subtracting 1 keeps the result non-negative:
                    // from 0 it gives (0 + 3) % 4 = 3, the last entry.
                    homeIndex = (homeIndex + homeEntries.length - 1) % homeEntries.length;
                } else if (keyState.consume(8192)) {
                    homeIndex = (homeIndex + 1) % homeEntries.length;
                } else if (keyState.consume(131072)) {
                    chosen = true;
                    // Skips drawing for this pass; the loop condition then ends the menu.
                    continue;
                }
                long now = System.currentTimeMillis();
                Image background = ImageBank.getImage(ImageBank.MENU_BACKGROUND);
                graphics.drawImage(background, 0, 0, 20);
                setFont(30, true);
                int lineHeight = graphics.getFont().getHeight() + 20;
                // Centres the block of entries vertically. For example, with a height of 320 and a
                // lineHeight of 50, top = (320 - 200) / 2 = 60.
                int top = (SCREEN_HEIGHT - lineHeight * homeEntries.length) / 2;
                for (int i = 0; i < homeEntries.length; i++) {
                    graphics.setColor(i == homeIndex ? 0xFFFF00 : 0xFFFFFF);
                    graphics.drawString((i == homeIndex ? "> " : "") + homeEntries[i], SCREEN_WIDTH / 2 - 60, top + i * lineHeight, 20);
                }
                restoreFont();
                flushGraphics();
                long sleepTime = 125 - (System.currentTimeMillis() - now);
                Thread.sleep(sleepTime > 0 ? sleepTime : 0);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Runs even after an interrupt, so the background never stays loaded; the next
            // getImage loads it again.
            ImageBank.release(ImageBank.MENU_BACKGROUND);
        }
        // After LevelSelectScreen returns, state is still 1, so the run loop shows the home menu
        // again. The last entry sets state to 0, which ends the run loop.
        if (homeIndex == 0 || homeIndex == 1) {
            startGame(homeIndex == 1);
        } else if (homeIndex == 2) {
            new LevelSelectScreen().run();
        } else {
            state = 0;
            DalbeRelMIDlet.getInstance().notifyDestroyed();
        }
    }

    /**
     * 平台返回的错误代码对应的提示
     */
    public static String errorMessage(int code) {
        return "平台错误(代码" + code + ")";
    }

    /**
     * 进入商店前查询余额; 查询失败时保留原来的结果。
     */
    public final void prepareShop() {
        try {
            LabeledValue balance = GameClient.getBalance();
            // Only code 0 counts as success; on any other code, a null result or an exception, the
            // previous orderResult stays.
            if (balance != null && balance.getCode() == 0) {
                orderResult = balance;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 商店购买后: 新买的道具马上可以使用, 并保存到平台。
     */
    public final void refresh() {
        boolean bought = false;
        for (int i = 0; i < props.length; i++) {
            // getKills holds the number bought. It is zeroed after moving, so a second refresh
            // adds nothing, and saving happens only when something moved.
            if (itemStats[i].getKills() > 0) {
                props[i].setCount(props[i].getCount() + itemStats[i].getKills());
                itemStats[i].setKills(0);
                bought = true;
            }
        }
        if (bought) {
            saveItems();
        }
    }

    /**
     * 上报本局分数
     */
    public final void saveScore() {
        try {
            // Failures are printed and otherwise ignored; the game continues either way.
            GameClient.reportScore(GameClient.config.rankId, DalbeRelLevel.scoreDisplay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把道具数量和已完成的成就保存到平台
     */
    public final void saveItems() {
        // Both records are comma-separated integers. For example, counts "2,0,0,1,0,0,0,5", and
        // flags as 1 or 0 flattened row by row.
        StringBuffer counts = new StringBuffer();
        for (int i = 0; i < props.length; i++) {
            counts.append(i == 0 ? "" : ",").append(props[i].getCount());
        }
        StringBuffer flags = new StringBuffer();
        for (int row = 0; row < entries.length; row++) {
            for (int i = 0; i < entries[row].length; i++) {
                // Testing the buffer length rather than i puts a comma between rows as well as
                // within them.
                flags.append(flags.length() == 0 ? "" : ",").append(entries[row][i].isFlag() ? 1 : 0);
            }
        }
        try {
            // The two saves are independent calls; if the first throws, the second is skipped.
            GameClient.saveGameData(propsSaveId, "道具", counts.toString());
            GameClient.saveGameData(entriesSaveId, "成就", flags.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动时读取平台存档
     */
    private void loadItems() {
        try {
            StringPair saved = GameClient.loadGameData(propsSaveId);
            if (saved != null && saved.getCode() == 0) {
                int[] counts = parseValues(saved.getSecond(), props.length);
                for (int i = 0; i < props.length; i++) {
                    props[i].setCount(counts[i]);
                }
            }
            saved = GameClient.loadGameData(entriesSaveId);
            if (saved != null && saved.getCode() == 0) {
                // The flat layout assumes every row has entries[0].length entries, matching how
                // saveItems writes them.
                int[] flags = parseValues(saved.getSecond(), entries.length * entries[0].length);
                for (int row = 0; row < entries.length; row++) {
                    for (int i = 0; i < entries[row].length; i++) {
                        // Loading only sets flags, so achievements already marked are never
                        // cleared.
                        if (flags[row * entries[row].length + i] == 1) {
                            entries[row][i].setFlag(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when either load failed, so totalPoints always reflects the current flags.
        countPoints();
    }

    /**
     * Reads the first n comma-separated integers and trims spaces around each; extra values are
     * ignored. "3, 0,5" with n = 3 gives 3, 0, 5. Too few or non-numeric values throw, and
     * loadItems catches this.
     */
    private static int[] parseValues(String data, int n) {
        int[] values = new int[n];
        int start = 0;
        for (int i = 0; i < n; i++) {
            int end = data.indexOf(',', start);
            if (end < 0) {
                end = data.length();
            }
            values[i] = Integer.parseInt(data.substring(start, end).trim());
            start = end + 1;
        }
        return values;
    }

    /**
     * 一局结束(失败, 通关或退出): 标记达到条件的成就并保存。
     */
    public final void finishGame() {
        SpriteState player = DalbeRelLevel.player;
        // Indexed by achievement row. Rows 0 to 4 compare player counters and row 5 compares
        // levels cleared (level - 1). An entry is reached when the value is at least its
        // threshold: a score of 1200 reaches a threshold of 1000.
        int[] reached = { player.scores, player.hitTotalNum, player.hitBooms, player.useProps, player.hitFruits, DalbeRelLevel.level - 1 };
        for (int row = 0; row < entries.length; row++) {
            for (int i = 0; i < entries[row].length; i++) {
                if (reached[row] >= entries[row][i].getLevel()) {
                    entries[row][i].setFlag(true);
                }
            }
        }
        countPoints();
        saveItems();
    }

    /**
     * Recomputed from scratch as the sum of points of every flagged entry, so repeated calls never
     * double-count.
     */
    private void countPoints() {
        int points = 0;
        for (int row = 0; row < entries.length; row++) {
            for (int i = 0; i < entries[row].length; i++) {
                if (entries[row][i].isFlag()) {
                    points += entries[row][i].getCount();
                }
            }
        }
        DalbeRelLevel.totalPoints = points;
    }

    /**
     * 距上次返回 true 已过 ms 毫秒时返回 true
     */
    public final boolean timeElapsed(int ms) {
        // One lastTime is shared by all callers whatever ms they pass. With the last true at 1000
        // and ms 500, a call at 1400 is false and a call at 1500 is true and sets lastTime to
        // 1500.
        long now = System.currentTimeMillis();
        if (now - lastTime >= ms) {
            lastTime = now;
            return true;
        }
        return false;
    }
}
