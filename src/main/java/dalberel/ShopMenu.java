/*
 * Runs shop purchases. onShopTap maps a grid cell, row i 0 to 1 and column j 0 to 3, to one of
 * eight items and calls tryPurchase with that item's price. On success it increments the matching
 * Stats entry in the array shared with GameMain, then refreshes the game. tryPurchase checks the
 * balance held in game.orderResult, places the order through GameClient.orderTool, and shows a
 * dialog for each result code, offering a top-up when funds are short.
 */
package dalberel;

/**
 * 商店类
 */
public final class ShopMenu implements GameConfig {

    /**
     * 主界面
     */
    public GameMain game;
    /**
     * 记录商品购买情况
     */
    public Stats[] counters;

    /**
     * 物品代码
     */
    public int[] itemCodes = { 53, 54, 55, 56, 57, 58, 59, 60 };

    /**
     * 商品价格
     */
    public int[] itemPrices = { 20, 20, 30, 30, 30, 30, 50, 50 };

    /**
     * 商店主界面初始化
     * 
     * @param gamev
     *            主界面
     */
    public ShopMenu(GameMain gamev) {
        game = gamev;
        // The same array object as game.itemStats, so the counts raised here are visible to
        // GameMain.
        counters = gamev.itemStats;
    }

    /**
     * 商品购买流程
     * 
     * @param num
     *            价格
     * @param item
     *            商品名称
     */
    private boolean tryPurchase(int num, String item) {
        unnamed.BannerPanel plainDialog;

        // When the value held in orderResult is below the price, the else branch offers a top-up
        // without contacting the order service.
        if (game.orderResult.getValue() >= num) {
            plainDialog = unnamed.DialogManager.getInstance().getPlainDialog();
            try {
                // The consume code is the price times ten; for example, price 30 gives
                // "consumecode300", since * binds before +.
                game.orderResult = unnamed.GameClient.orderTool("consumecode" + num
                        * 10, "购买道具");
            } catch (Exception e) {
                // On an exception orderResult keeps its previous object, so the code checks below
                // read that earlier result.
                plainDialog.setText("购买" + item + "失败, 原因: " + e.getMessage());
                plainDialog.render();
            }
         
            if (game.orderResult.getCode() == 0) {
                plainDialog.setText("购买" + item + "成功");
                plainDialog.render();
            } else if (game.orderResult.getCode() == 2019) {
                unnamed.ConfirmDialog yesNoDialog = unnamed.DialogManager.getInstance()
                        .getLabelDialog();
                yesNoDialog.setText("游戏币不足,是否充值");
                if (yesNoDialog.ask() == 0) {
                    unnamed.PurchaseFlow purchasev = new unnamed.PurchaseFlow(game);
                    purchasev.run();
                }
            } else {
                plainDialog.setText("购买" + item + "失败, 原因: " + GameMain.errorMessage(game.orderResult.getCode()));
                plainDialog.render();
            }
            // Reports success only for code 0, whichever dialog was shown.
            if (game.orderResult.getCode() == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            unnamed.ConfirmDialog yesNoDialog = unnamed.DialogManager.getInstance()
                    .getLabelDialog();
            yesNoDialog.setText("游戏币不足,是否充值");
            if (yesNoDialog.ask() == 0) {
                unnamed.PurchaseFlow purchasev = new unnamed.PurchaseFlow(game);
                purchasev.run();
            }
            return false;
        }
    }

    public final void onShopTap(int i, int j) {
        // Each test checks the cell before calling tryPurchase, and && short-circuits, so a tap
        // charges at most one item; a cell outside the 2 by 4 grid buys nothing.
        if (i == 0 && j == 0 && tryPurchase(itemPrices[0], "时光闹钟")) {
            counters[0].setKills(counters[0].getKills() + 1);
        }
        if (i == 0 && j == 1 && tryPurchase(itemPrices[1], "捕狼网")) {
            counters[1].setKills(counters[1].getKills() + 1);
        }
        if (i == 0 && j == 2 && tryPurchase(itemPrices[2], "防狼套装")) {
            counters[2].setKills(counters[2].getKills() + 1);
        }
        if (i == 0 && j == 3 && tryPurchase(itemPrices[3], "驱狼光波")) {
            counters[3].setKills(counters[3].getKills() + 1);
        }
        if (i == 1 && j == 0 && tryPurchase(itemPrices[4], "驱狼竖琴")) {
            counters[4].setKills(counters[4].getKills() + 1);
        }
        if (i == 1 && j == 1 && tryPurchase(itemPrices[5], "连发")) {
            counters[5].setKills(counters[5].getKills() + 1);
        }
        if (i == 1 && j == 2 && tryPurchase(itemPrices[6], "强力磁石")) {
            counters[6].setKills(counters[6].getKills() + 1);
        }
        if (i == 1 && j == 3 && tryPurchase(itemPrices[7], "替身玩偶")) {
            counters[7].setKills(counters[7].getKills() + 1);
        }
        // Refreshes whether or not anything was bought.
        game.refresh();
    }
}
