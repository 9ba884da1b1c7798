package com.almeDor;

public enum SliderAction{
	Nil,	//无动作
	LBtn,	//左侧按钮
	Add,
	Sub,

	TDown,	//按下
	TMove,	//移动
	TUp,
	;
	/**
	 * Builds a new array on each call, in declaration order.
	 */
	public static SliderAction[] allValues(){
		return new SliderAction[]{
				Nil,	//无动作
				LBtn,	//左侧按钮
				Add,
				Sub,
				TDown,	//按下
				TMove,	//移动
				TUp,
		};
	}
};
