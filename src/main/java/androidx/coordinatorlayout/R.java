package androidx.coordinatorlayout;

public final class R {
   private R() {
   }

   public static final class attr {
      public static int coordinatorLayoutStyle = 2130968685;
      public static int keylines = 2130968755;
      public static int layout_anchor = 2130968760;
      public static int layout_anchorGravity = 2130968761;
      public static int layout_behavior = 2130968762;
      public static int layout_dodgeInsetEdges = 2130968763;
      public static int layout_insetEdge = 2130968764;
      public static int layout_keyline = 2130968765;
      public static int statusBarBackground = 2130968869;

      private attr() {
      }
   }

   public static final class id {
      public static int bottom = 2131361858;
      public static int end = 2131361880;
      public static int left = 2131361954;
      public static int none = 2131361965;
      public static int right = 2131361979;
      public static int start = 2131362009;
      public static int top = 2131362038;

      private id() {
      }
   }

   public static final class style {
      public static int Widget_Support_CoordinatorLayout = 2131820944;

      private style() {
      }
   }

   public static final class styleable {
      public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
      public static int CoordinatorLayout_Layout_layout_anchor = 1;
      public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
      public static int CoordinatorLayout_Layout_layout_behavior = 3;
      public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
      public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
      public static int CoordinatorLayout_Layout_layout_keyline = 6;
      public static int CoordinatorLayout_keylines = 0;
      public static int CoordinatorLayout_statusBarBackground = 1;

      public static int[] CoordinatorLayout = new int[]{2130968755, 2130968869};
      public static int[] CoordinatorLayout_Layout = new int[]{
            16842931,
            2130968760,
            2130968761,
            2130968762,
            2130968763,
            2130968764,
            2130968765
      };

      private styleable() {
      }
   }
}
