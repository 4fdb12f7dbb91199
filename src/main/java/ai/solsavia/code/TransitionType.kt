package ai.solsavia.code

/**
 * 转场动画类型枚举
 */
enum class TransitionType {
    /**
     * 无动画
     */
    NONE,
    
    /**
     * 从下向上滑入动画
     */
    SLIDE_UP,
    
    /**
     * 从上向下滑入动画
     */
    SLIDE_DOWN,
    
    /**
     * 从右向左滑入动画
     */
    SLIDE_LEFT,
    
    /**
     * 从左向右滑入动画
     */
    SLIDE_RIGHT,
    
    /**
     * 淡入淡出动画
     */
    FADE_IN_OUT;
}
