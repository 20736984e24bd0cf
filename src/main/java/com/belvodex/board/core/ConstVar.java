/*
 * Holds the integer and string constants the board code shares: popup window kinds, colours,
 * version names, indices into a device parameter table, pen states and shapes, light pen hotkey
 * codes, file picker operations, a default save path, and toolbar button codes with their icon and
 * tip resource tables. Nothing here has behaviour. Each nested class only groups names, and
 * ButtonTarget is the one nested class declared static.
 */
package com.belvodex.board.core;

/**
 * 
 * 常量
 *
 */
public class ConstVar {
	/**
	 * 弹出窗口类型
	 *
	 */
	public class PopupWindowType{
		/**
		 * Codes run from 0 to 16 with no gaps and no repeats, so each popup kind has its own
		 * number.
		 */
		public static final int EMPTY = 0;
		public static final int PENPARAMS = 1;
		public static final int BACKCOLOR = 2;
		public static final int PAGEOP = 3;
		public static final int SOFTWARE = 4;
		public static final int BUTTONLIST =5;
		public static final int PAGEBROWSER = 6;
		public static final int FILEBROWSER = 7;
		public static final int CALSTYLE = 8; 
		public static final int HOTKEYSETTING = 9;
		public static final int MORESHAPE = 10;
		public static final int ERASERPEN = 11;
		public static final int TEXTPEN = 12;
		public static final int PENCOLORPICKER = 13;
		public static final int BACKGROUNDCOLORPICKER = 14;
		public static final int SPLIT_SCREEN = 15;
		public static final int NEW_FILE = 16;
	}
	
	/**
	 * 颜色
	 *
	 */
	public class CustomizeColor{
		/**
		 * These are Android ARGB colour ints. The leading FF byte makes each one fully opaque, and
		 * WHITE (0xFFFFFFFF) equals -1 as a signed int.
		 */
		public static final int WHITE  = 0xFFFFFFFF;
		public static final int RED    = 0xFFFF0B0B;
		public static final int GREEN  = 0xFF003E00;
		public static final int YELLOW = 0xFFE8E800;
		public static final int BLUE   = 0xFF0773CB;
	}
	
	public class Version{
		/**
		 * The field germen holds the text German, so callers must use the field name as it is
		 * spelled.
		 */
		public static final String donview = "Donview";
		public static final String germen = "German";
		public static final String globus = "Globus";
	}
	/**
	 * 硬件参数对应索引表
	 *
	 */
	public class DeiviceParams{
		/**
		 * These are positions in a device parameter array. Indices 7 and 8 are skipped, so
		 * COLLECTCOUNT and OKPOINTS sit at 9 and 10, and any array read with them needs at least
		 * 11 slots.
		 */
		public static final int TASK = 0;//任务编号
		public static final int CURSTEP = 1;//当前数据次数
		public static final int ALLSTEP = 2;//总接收数据次数
		public static final int PENSTATUS = 3;//笔工作状态
		public static final int ALLTIMES = 4;//总触点数
		public static final int TIMES = 5;//后台响应次数
		public static final int OFFSET = 6;//偏差值
		public static final int COLLECTCOUNT = 9;//碰撞次数
		public static final int OKPOINTS = 10;//触发点数
	}
	/**
	 * 笔状态
	 *
	 */
	public class PenStatus{
		/**
		 * ERASER (2) uses the same numbering as the line kinds, so eraser mode is one more pen
		 * status rather than a separate flag.
		 */
		public static final int SOLID = 0;//实线
		public static final int DOTTED = 1;//虚线
		public static final int ERASER = 2;//橡皮
	}
	/**
	 * 笔锋样式
	 *
	 */
	public class PenShape{
		/**
		 * The shape codes run from 0 to 5, and TEXT (5) makes text a shape alongside the geometric
		 * ones.
		 */
		public static final int CURVE =0;//曲线
		public static final int LINE = 1;//直线
		public static final int RECT = 2;//矩形
		public static final int CIRCLE=3;//圆形
		public static final int TRIGON=4;//三角形
		public static final int TEXT  =5;//文本
	}
	/**
	 * 光笔快捷键配置
	 *
	 */
	public class VKey{
		/**
		 * Light pen hotkey codes; 1 to 18 run in order, and 90 and 88 switch to the eraser and back.
		 */
		public static final int WRITE_CHANGE = 1;//绘制与移动样式转换
		/**
		 * Codes 1 to 18 are consecutive, but the eraser size codes jump to 88 and 90, so a range
		 * check of 1 to 18 alone misses those two.
		 */
		public static final int MOVE = 2;//移动
		public static final int ADDPAGE = 3;//新增一页
		public static final int PAGEUP = 4;//上一页
		public static final int PAGEDOWN = 5;//下一页
		public static final int BLUEPEN = 6;//蓝笔
		public static final int REDPEN = 7;//红笔
		public static final int BLACKPEN = 8;//黑笔
		public static final int YELLOWPEN = 9;//黄笔
		public static final int AUTOPEN = 10;//自动
		public static final int ERASER = 11;//擦小
		public static final int REBACK = 12;//撤销
		public static final int CLEAR = 13;//清屏
		public static final int TEXTPEN = 14;//文字
		public static final int RECORDER = 15;//出录音栏
		public static final int OPENFILE = 16;//打开或新建
		public static final int BOOTH = 17;//白板/电子屏切换
		
		public static final int KEYBOARD = 18;//虚拟键盘
		public static final int ERASERBLOCKUP = 88;//增大橡皮
		public static final int ERASERBLOCKDWON = 90;//减小橡皮


	}
	/**
	 * 选择文件操作指令
	 *
	 */
	public class FileSelectOP{
		/**
		 * These are the operations a file selection step can be asked for, numbered 1 to 3.
		 */
		public static final int OPENFILE  = 1;//打开文件
		public static final int OPENPAGE  = 2;//打开页面
		public static final int SAVEFILE  = 3;//保存文件
	}
	
	public class FileName{
		/**
		 * This is a path fragment with a leading slash and no storage root in front of it.
		 */
		public static final String defaultFile = "/Android/whiteboard";//默认保存路径
	}
	
	/**
	 * 按钮对应的数字
	 *
	 */
	public static class ButtonTarget{
		/**
		 * Toolbar button codes run from 0 to 51. Config stores several of them as decimal text
		 * under BUTTON_3 to BUTTON_10; for example, ADDPAGE is stored as "32" for BUTTON_3.
		 */
		public static final int CHANGE = 0;  //书写转换
		public static final int MOVE = 1; //转为拖动模式
		public static final int PENSETTING = 2; //笔设置按钮
		public static final int BLUEPEN = 3;//蓝色笔
		public static final int REDPEN = 4;//红色笔
		public static final int BLACKPEN = 5;//黑色笔
		public static final int PENCOLOR = 6; //笔颜色按钮
		public static final int SIZE_5 = 7; //笔宽 5
		public static final int SIZE_20 = 8; //笔宽 20
		public static final int SIZE_50 = 9; //笔宽 50
		public static final int SIZE_SELECT = 10; //自个选择笔宽
		public static final int DEFAULTPEN = 11; //笔样式控制组
		public static final int ERASERPEN = 12; //橡皮擦
		public static final int SOLIDPEN = 13; //实线
		public static final int DOTTEDPEN=14;//虚线
		public static final int PATHSHAPE = 15; //画笔
		public static final int LINESHAPE = 16;//直线
		public static final int RECTSHAPE = 17;//矩形
		public static final int SHAPESELECT = 18;//分组按钮
		public static final int CIRCLESHAPE = 19;//圆
		public static final int TRIGONSHAPE = 20;//三角形
		public static final int TEXTSHAPE = 21; //文字
		public static final int BACKGROUND = 22;//背景色
		public static final int TRANSPARENT = 23;//透明
		public static final int WHITEBACK = 24;//白色背景
		public static final int BLACKBACK = 25;//黑色背景
		public static final int GREENBACK = 26;//护眼背景
		public static final int BLUEBACK = 27;//蓝色背景
		public static final int REDBACK = 28;//红色背景
		public static final int YELLOWBACK = 29;//黄色背景
		public static final int MOREBACK = 30;//更多背景
		public static final int PAGESETTING = 31; //页设置
		public static final int ADDPAGE = 32;//新建页面
		public static final int PAGEUP = 33;//上一页
		public static final int PAGEDOWN = 34;//下一页
		public static final int CLEAR = 35;//清除按钮
		public static final int REBACK = 36;//撤销
		public static final int FORWARD = 37;//前进
		public static final int EXPORT = 38;//导出
		public static final int SAVEFILE = 39;//保存
		public static final int OPEN = 40;//打开课程
		public static final int LOADPAGE = 41;//载入
		public static final int SOFTWARESETTINGS = 42;	//软件设置
		public static final int TOOLIST = 43;		//工具列表
		public static final int CALIBRATION = 44; //器件校正
		public static final int HOTKEYSETTINGS = 45;//热键设置
		public static final int ABOUT = 46;	//关于
		public static final int ESHARE = 47; //传送门
		public static final int SPLIT_SCREEN = 48;//分屏
		/**
		 * LASTELEMENT and SPLIT_SCREEN_TWO both equal 49, so a switch on a button code cannot list
		 * both as case labels, and code that receives 49 cannot tell them apart.
		 */
		public static final int LASTELEMENT = 49; //历史记录列表中的最后一个元素
		public static final int SPLIT_SCREEN_TWO = 49;//屏幕一分为二
		public static final int SPLIT_SCREEN_THREE = 50;//屏幕一分为三
		/**
		 * EXIT is the highest code at 51. The Drawables and Tips tables below each hold 52
		 * entries, the same count as the values from 0 to 51.
		 */
		public static final int EXIT = 51; //退出程序
		//图标
		public static final int [] Drawables =new int[] {
			2131165291, 2131165346, 2131165367, 2131165288, 2131165374, 2131165286,
			2131165345, 2131165381, 2131165380, 2131165382, 2131165383, 2131165297, 2131165308, 2131165385,
			2131165306, 2131165366, 2131165341, 2131165372, 2131165379, 2131165293, 2131165395, 2131165390,
			2131165280, 2131165394, 2131165401, 2131165285, 2131165317, 2131165287, 2131165373, 2131165402,
			2131165344, 2131165365, 2131165276, 2131165364, 2131165363, 2131165294, 2131165370, 2131165316,
			2131165314, 2131165376, 2131165362, 2131165378, 2131165384, 2131165391, 2131165290, 2131165326,
			2131165275, 2131165309, 2131165387, 2131165388, 2131165389, 2131165313
			};
		//按钮提示文字
		public static final int [] Tips = new int[]{
			2131558462, 2131558516, 2131558538, 2131558451, 2131558549, 2131558449,
			2131558515, 2131558566, 2131558565, 2131558567, 2131558568, 2131558473, 2131558483, 2131558571,
			2131558482, 2131558536, 2131558512, 2131558547, 2131558564, 2131558465, 2131558585, 2131558581,
			2131558446, 2131558584, 2131558594, 2131558448, 2131558506, 2131558450, 2131558548, 2131558595,
			2131558514, 2131558530, 2131558442, 2131558529, 2131558528, 2131558466, 2131558545, 2131558497,
			2131558487, 2131558558, 2131558523, 2131558562, 2131558570, 2131558582, 2131558459, 2131558508,
			2131558440, 2131558484, 2131558572, 2131558574, 2131558573, 2131558486
			};
	} 
	

}
