package dalberel;

import unnamed.BannerPanel;
import unnamed.DialogManager;

/**
 * Notice shown between levels: the level reached and the score. show() returns on select.
 */
public final class LevelUpScreen {

    public final void show(SpriteState player) {
        BannerPanel dialog = DialogManager.getInstance().getPlainDialog();
        // A bonus stage takes precedence; otherwise DalbeRelLevel.level is shown as the level
        // being entered.
        String next = DalbeRelLevel.inBonus ? "进入奖励关卡" : "进入第" + DalbeRelLevel.level + "关";
        dialog.setText("恭喜过关! " + next + "#r得分: " + player.scores);
        dialog.render();
    }
}
