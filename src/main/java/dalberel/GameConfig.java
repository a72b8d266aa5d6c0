/*
 * Shared constants that game classes reach without qualification by implementing this interface:
 * screen size, type codes copied from Assets, a path table, per-stage spawn lists, a second rules
 * table and achievement texts. stageSpawns is filled during interface initialisation by
 * buildStageSpawns, which joins three groups of lists into 15 stages. Every spawn and rule entry
 * is a triple of ints whose middle value is one of the type codes A to F.
 */
package dalberel;

public interface GameConfig {

    /**
     * Fixed logical screen size shared by every class implementing this interface.
     */
    public static final int SCREEN_WIDTH = 640;
    public static final int SCREEN_HEIGHT = 530;

    public static final short typeA = Assets.TYPE_A;
    public static final short typeB = Assets.TYPE_B;
    public static final short typeC = Assets.TYPE_C;
    public static final short typeD = Assets.TYPE_D;
    public static final short typeE = Assets.TYPE_E;
    public static final short typeF = Assets.TYPE_F;

	/**
	 * Lets code pick one of the six codes A to F by index 0 to 5.
	 */
	public static final short[] typeTable = { typeA, typeB, typeC, typeD, typeE, typeF };

    public static final short typeG = Assets.TYPE_G;
    public static final short typeH = Assets.TYPE_H;
    public static final short typeI = Assets.TYPE_I;
    public static final short typeJ = Assets.TYPE_J;
	/**
	 * Index 0 to 3 selects codes G to J.
	 */
	public static final short[] typeGroup = { typeG, typeH, typeI, typeJ };
	
    /**
     * Five rows of four values, each value between 1 and 4.
     */
    public static final short[][]pathTable = { {4,2,3,1},{1,2,4,3},{1,3,4,3},{4,3,2,3},{3,1,2,4}};
    
    // 每关的出怪表, 共15关
    public static final int[][][] stageSpawns = buildStageSpawns();

    /**
     * Seven groups in the same triple layout as the spawn lists: the first three hold six triples
     * each and the last four hold three each.
     */
    public static final int[][][] stageRules = {
        {{2, typeF, 2}, {4, typeF, 2}, {4, typeF, 2}, {2, typeF, 2},
                {2, typeF, 2}, {2, typeF, 2}},
        {{2, typeF, 1}, {4, typeF, 1}, {4, typeF, 1}, {2, typeF, 1},
                {2, typeF, 1}, {2, typeB, 1}},
        {{2, typeD, 1}, {4, typeB, 1}, {4, typeF, 1}, {2, typeF, 1},
                {2, typeF, 1}, {2, typeC, 1}},

        {{2, typeD, 1}, {4, typeB, 1}, {4, typeF, 1}},

        {{2, typeF, 1}, {2, typeF, 1}, {2, typeC, 1}},

        {{2, typeD, 1}, {4, typeB, 1}, {4, typeF, 1}},

        {{2, typeD, 1}, {4, typeB, 1}, {4, typeF, 1}}

    };

    // 成就: 名称, 说明, 两个数值
    public static final String[][][] stageTexts = {
            // 得分
            { { "一点点来", "获得50000分", "10", "50000" },
                    { "这不算什么", "获得100000分", "15", "100000" },
                    { "得分达人", "获得150000分", "20", "150000" },
                    { "聚沙成塔", "获得200000分", "30", "200000" },
                    { "破表了", "获得250000分", "50", "250000" } },

            // 击落
            { { "开始狩猎", "击落50只灰太狼", "10", "50" },
                    { "羊羊猎人", "击落100只灰太狼", "15", "100" },
                    { "羊村的希望", "击落300只灰太狼", "20", "300" },
                    { "羊村斗士", "击落500只灰太狼", "30", "500" },
                    { "羊村守护者", "击落900只灰太狼", "50", "900" } },

            // 击中子弹
            { { "初次命中", "击中1发子弹", "10", "1" },
                    { "快速瞄准", "击中10发子弹", "15", "10" },
                    { "百发百中", "击中20发子弹", "20", "20" },
                    { "狙击手", "击中50发子弹", "30", "50" },
                    { "神的化身", "击中100发子弹", "50", "100" } },

            // 使用道具
            { { "小试牛刀", "使用1次道具", "10", "1" },
                    { "道具专家", "使用5次道具", "15", "5" },
                    { "道具专家", "使用10次道具", "20", "10" },
                    { "道具大师", "使用20次道具", "30", "20" },
                    { "高帅富", "使用30次道具", "50", "30" } },

            // 射中水果
            { { "切水果", "射中10个水果", "10", "10" },
                    { "水果忍者", "射中20个水果", "15", "20" },
                    { "这就对了", "射中50个水果", "20", "50" },
                    { "水果达人", "射中100个水果", "30", "100" },
                    { "不可能的任务", "射中200个水果", "50", "200" } },

            // 通关
            { { "新手上路", "通过第1关", "10", "1" }, { "冒险家", "通过第5关", "15", "5" },
                    { "勇者羊羊", "通过第10关", "20", "10" },
                    { "胜利就在前方", "通过第13关", "30", "13" },
                    { "闯关勇士", "通过第15关", "50", "15" } }

    };

	/**
	 * Joins 7 early, 3 middle and 5 late lists in that order, so stage indices 0 to 6 map to
	 * td_begin, 7 to 9 to td_medi and 10 to 14 to td_late. The type constants are declared before
	 * stageSpawns, so they are already set when this runs during initialisation.
	 */
	static int[][][] buildStageSpawns(){
		// Early lists hold 9, 3, 3, 8, 2, 10 and 7 triples; for example, the first stage spawns
		// from nine entries.
		final int[][][] td_begin = {
			{{4, typeF, 2},{2, typeA, 3},{2, typeF, 1},{2, typeA, 2},
			{3, typeF, 1},{1, typeA, 4},{4, typeA, 2},{2, typeD, 3},{2, typeF, 2}},
			{{4, typeF, 4},{4, typeF, 4},{4, typeF, 4}},
			{{4, typeF, 4},{4, typeF, 4},{4, typeF, 4}},

			{{1, typeB, 0},{2, typeB, 3},{2, typeB, 1},{2, typeB, 2},{4, typeD, 2},
			{4, typeD, 2},{4,typeD,2},{4,typeB,2}},

			{{4, typeB, 1},{4, typeB, 3}},
			{ {1, typeC, 0},{2, typeB, 1},{2, typeB, 3},{2, typeD,1},{3, typeB, 2},
			  {3, typeD, 1},{4, typeD, 2},{4, typeD, 3},{4, typeB, 3},{4, typeB, 2} },
			{ {1, typeB, 0},{1, typeC, 0},{2, typeB, 3},{2, typeB, 2},{4, typeB, 2},{4, typeB, 1},{4, typeB, 4} },
			};
		// Middle lists hold 8, 8 and 9 triples, nearly all of type B after leading C and E
		// entries.
		final int[][][] td_medi = {
			 { {1, typeC, 0},{1, typeE, 0},{2, typeB, 3},{2, typeB, 2},{4,typeB,3},{4, typeB, 1},{4, typeB, 4},{4, typeB, 4} },
			 { {1, typeC, 0},{1, typeE, 0},{4,typeB,2},{4,typeB,2},{4, typeB, 3},{4, typeB, 1},{4, typeB, 4},{4, typeB, 4} },
			 { {1, typeE, 0},{1, typeC, 0},{4,typeB,3},{4,typeB,2},{4, typeB, 3},{4, typeB, 4},{4, typeB, 3},{4, typeB, 4},{4, typeB, 2} }
			};
		// Late lists hold 7, 6, 6, 7 and 8 triples of mostly type E, each ending with a type C
		// entry and, in the last, an extra type E entry.
		final int[][][] td_late = {
			{{4, typeE, 2},{4, typeE, 3},{3, typeE, 1},{2, typeE, 3},{2, typeE, 2},{4, typeE, 3},{1, typeC, 0}},
			{{4, typeE, 2},{4, typeE, 3},{4, typeE, 1},{2, typeE, 2},{4, typeE, 3},{1, typeC, 0}},
			{{4,typeE,2},{4,typeE,3},{2,typeE,1},{2,typeE,2},{5,typeE,3},{1,typeC,0}},
			{{4,typeE,2},{4,typeE,3},{4,typeE,1},{2,typeE,1},{2,typeE,2},{4,typeE,3},{1,typeC,0}},
			
			{{4,typeE,2},{4,typeE,3},{4,typeE,1},{2,typeE,1},{2,typeE,2},{4,typeE,3},{1,typeC,0},{1,typeE,0}},
			
			};
		// The outer array holds the same inner array objects as the local groups, not copies.
		return new int[][][]{
			
			td_begin[0],
			td_begin[1],
			td_begin[2],
			td_begin[3],td_begin[4],td_begin[5],td_begin[6],
			td_medi[0],td_medi[1],td_medi[2],
			td_late[0],td_late[1],td_late[2],td_late[3],
			td_late[4],


		};
	}
}
