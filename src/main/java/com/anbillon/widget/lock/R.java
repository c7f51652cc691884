package com.anbillon.widget.lock;

public final class R {
	
	public final static class styleable {
		 public static final int LockPatternView_autoClear = 0;
	        public static final int LockPatternView_colorInner = 1;
	        public static final int LockPatternView_colorNodeOn = 2;
	        public static final int LockPatternView_colorOutter = 3;
	        public static final int LockPatternView_lineColor = 4;
	        public static final int LockPatternView_lineWidth = 5;
	        public static final int LockPatternView_nodeAreaExpand = 6;
	        public static final int LockPatternView_nodeOnAnim = 7;
	        public static final int LockPatternView_nodeSize = 8;
	        public static final int LockPatternView_sideNodeCount = 9;
	        public static final int[] LockPatternView = {
	            2130903087, 2130903137, 2130903138, 2130903139, 2130903305, 2130903306,
	            2130903332, 2130903333, 2130903334, 2130903381
	        };
    }
	
	public static final class attr {

		public static final int autoClear = 2130903087;
	    public static final int colorInner = 2130903137;
	    public static final int colorNodeOn = 2130903138;
	    public static final int colorOutter = 2130903139;
	    public static final int lineColor = 2130903305;
	    public static final int lineWidth = 2130903306;
	    public static final int nodeAreaExpand = 2130903332;
	    public static final int nodeOnAnim = 2130903333;
	    public static final int nodeSize = 2130903334;
	    public static final int sideNodeCount = 2130903381;
	}
}
