package android.support.v7.c;

public final class a {
	public static final class a_2 {
		public static final int RecyclerView_android_orientation;
		public static final int RecyclerView_layoutManager;
		/**
		 * Each index constant below must equal its attribute's position in this array; spanCount
		 * is 2 and reverseLayout 3.
		 */
		public static final int[] RecyclerView = new int[] {
				0x010100c4, 0x7f010103, 0x7f010104, 0x7f010105, 0x7f010106};
		public static final int RecyclerView_reverseLayout;
		public static final int RecyclerView_spanCount;
		public static final int RecyclerView_stackFromEnd;

		static {
			RecyclerView_android_orientation = 0;
			RecyclerView_layoutManager = 1;
			RecyclerView_reverseLayout = 3;
			RecyclerView_spanCount = 2;
			RecyclerView_stackFromEnd = 4;
		}
	}
}
