/*
 * Shows state feedback and text labels inside textContainer, over a media texture, and defines
 * TextAttr, the label description that drawText consumes. showStateImage first checks the resource
 * and state with isCanDraw. It then picks a centred loading view (state 2 with a loading layout),
 * the global audio-mode text (state 3) or a centred cover image (any other state). Each child is
 * built once and resized on later calls. setBlackState then reads lastDrawState to restore the
 * matching child while the background is shown. The background drawable id is static and shared by
 * all instances.
 */
package com.wh2007.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.locks.ReentrantLock;

/**
 * TV模式下的控件
 */
public class WHTvMediaLayout extends WHMediaTexture {
    /**
     * Instance field, so each layout has its own tag.
     */
    public final String TAG = toString();

    public WHTvMediaLayout(Context context) {
        super(context);
    }

    public WHTvMediaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WHTvMediaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shared by every instance and 0 until set; setBackgroundResource(0) removes the background
     * rather than drawing one. Volatile, so unlocked reads still see the latest value.
     */
    static protected volatile int globalVideoBackground;
    static protected ReentrantLock backgroundLock = new ReentrantLock();

    /**
     * Zero is ignored, so the background cannot be cleared through here once set; the lock only
     * serialises writers.
     */
    public static void setGlobalVideoBackground(int drawableId) {
        if (drawableId == 0) return;
        backgroundLock.lock();
        try {
            globalVideoBackground = drawableId;
        } finally {
            backgroundLock.unlock();
        }
    }

    /**
     * 设置黑屏显示
     */
    @Override
    protected void setBlackState(boolean isBlack) {
        // Black fills textContainer with the global background and brings the cover back, except
        // for state 2 with a loading layout (loading view instead) and 3 (audio text, no image).
        // Not black clears the background and hides both the cover and the loading view.
        if (isBlack) {
            // 黑屏状态(没有加载成功)
            textContainer.setBackgroundResource(globalVideoBackground);

            // The cover is shown first and hidden again for state 2 with a loading layout, or 3, so
            // at most one of cover and loading view stays visible.
            if (coverImage != null && coverImage.getVisibility() == GONE) {
                coverImage.setVisibility(VISIBLE);
            }

            // 状态图片: 2 加载中, 3 音频直播
            if (lastDrawState == 2 && globalLoadingLayout != 0) {
                // Only restores an existing view: the loading view is created solely by
                // showStateImage for state 2 with a loading layout.
                if (loadingView != null && loadingView.getVisibility() == GONE) {
                    loadingView.setVisibility(VISIBLE);
                }
                if (coverImage != null) {
                    coverImage.setVisibility(GONE);
                }
            } else if (lastDrawState == 3) {
                if (coverImage != null) {
                    coverImage.setVisibility(GONE);
                }
            }
        } else {
            // 正常显示状态
            textContainer.setBackgroundColor(Color.TRANSPARENT);

            // Checking visibility first avoids touching a child that is already hidden.
            if (coverImage != null && coverImage.getVisibility() == VISIBLE) {
                coverImage.setVisibility(GONE);
            }

            // 状态关闭
            if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
                loadingView.setVisibility(GONE);
            }
        }
    }

    /**
     * 按位置设置文字 (1 左下, 3 右下背景, 0 左上)
     *
     * @param textAttr 文字属性
     */
    public void drawText(WHTvMediaLayout.TextAttr textAttr) {
        // Content must be non-null for positions 0 and 1, since isEmpty is called on it; position
        // 3 ignores content.
        if (textAttr == null) return;

        // Position 1: empty content hides an existing label (text and style are still updated), or
        // returns if no label exists yet; non-empty content makes it visible.
        if (textAttr.position == 1) {
            if (textAttr.content.isEmpty()) {
                if (leftBottomText == null) {
                    return;
                }
                leftBottomText.setVisibility(GONE);
            } else {
                if (leftBottomText != null) {
                    leftBottomText.setVisibility(VISIBLE);
                }
            }

            if (leftBottomText == null) {
                // Built on the first non-empty content: bottom-aligned and left by default, with
                // one line ellipsized at the end and a maximum width of 240 px.
                leftBottomText = new TextView(getContext());
                leftBottomText.setGravity(Gravity.CENTER);//居中设置
                int bottom = textContainer.getMeasuredHeight() - textAttr.paddingBottom - textAttr.textSize / 2;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                leftBottomText.setLayoutParams(layoutParams);
                textContainer.addView(leftBottomText);
                leftBottomText.setMaxLines(1);
                leftBottomText.setEllipsize(TextUtils.TruncateAt.END);
                leftBottomText.setMaxWidth(240);
            }

            // Text size is in scaled pixels and padding in raw pixels. For example, new
            // TextAttr("Cam", 1) draws 16sp white text with 10 px left, right and bottom padding.
            leftBottomText.setTextSize(textAttr.textSize);
            leftBottomText.setPadding(
                    textAttr.paddingLeft,
                    textAttr.paddingTop,
                    textAttr.paddingRight,
                    textAttr.paddingBottom);
            String name = textAttr.content;
            leftBottomText.setText(name);
            leftBottomText.setTextColor(textAttr.textColor);
            // labelBackground 0 leaves the label without a background.
            leftBottomText.setBackgroundResource(textAttr.labelBackground);
        } else if (textAttr.position == 3) {
            if (textAttr.textBackground == 0) {
                if (rightBottomText != null) {
                    rightBottomText.setVisibility(GONE);
                }
                return;
            } else if (rightBottomText != null) {
                rightBottomText.setVisibility(VISIBLE);
            } else {
                rightBottomText = new TextView(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textAttr.width, textAttr.height);
                textContainer.addView(rightBottomText);
                layoutParams.rightMargin = textAttr.paddingRight;
                layoutParams.bottomMargin = textAttr.paddingBottom;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rightBottomText.setLayoutParams(layoutParams);
            }

            rightBottomText.setBackgroundResource(textAttr.textBackground);
        } else if (textAttr.position == 0) {
            if (textAttr.content.isEmpty()) {
                if (leftTopText == null) {
                    return;
                }
                leftTopText.setVisibility(GONE);
            } else {
                if (leftTopText != null) {
                    leftTopText.setVisibility(VISIBLE);
                }
            }

            if (leftTopText == null) {
                leftTopText = new TextView(getContext());
                leftTopText.setGravity(Gravity.CENTER);//居中设置
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                leftTopText.setLayoutParams(layoutParams);
                textContainer.addView(leftTopText);
                leftTopText.setMaxLines(1);
                leftTopText.setEllipsize(TextUtils.TruncateAt.END);
                leftTopText.setMaxWidth(240);
            }

            leftTopText.setTextSize(textAttr.textSize);
            leftTopText.setPadding(
                    textAttr.paddingLeft,
                    textAttr.paddingTop,
                    textAttr.paddingRight,
                    textAttr.paddingBottom);
            String name = textAttr.content;
            leftTopText.setText(name);
            leftTopText.setTextColor(textAttr.textColor);
            leftTopText.setBackgroundResource(textAttr.labelBackground);
        }
    }

    /**
     * Exits when isCanDraw rejects the pair; every other path ends by reapplying the global
     * background to textContainer.
     */
    @Override
    protected void showStateImage(int res, int state) {
        if (!isCanDraw(res, state)) return;

        // 加载中
        if (state == 2 && globalLoadingLayout != 0) {
            // The loading layout is inflated once without a parent and centred at
            // getStateSize(state) per side; afterwards only its size is refreshed.
            if (loadingView == null) {
                loadingView = new ProgressBar(getContext());
                loadingView = LayoutInflater.from(getContext()).inflate(globalLoadingLayout, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getStateSize(state), getStateSize(state));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                loadingView.setLayoutParams(layoutParams);
                textContainer.addView(loadingView);
            } else {
                // The cast relies on the RelativeLayout params given when the view was created.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
                layoutParams.width = getStateSize(state);
                layoutParams.height = getStateSize(state);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                loadingView.setLayoutParams(layoutParams);
            }

            // At most one of loading view and cover stays visible, matching setBlackState.
            loadingView.setVisibility(VISIBLE);
            if (coverImage != null) {
                coverImage.setVisibility(GONE);
            }
        } else if (state == 3) {
            // 音频直播模式
            if (coverImage != null) {
                coverImage.setVisibility(GONE);
            }
            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }

            // Text size 24 is forced on the returned attributes before drawing, whatever size they
            // held.
            WHMediaTexture.TextAttr audioTextAttr = WHMediaTexture.getGlobalAudioModeTextAttr();
            audioTextAttr.setTextSize(24);
            drawText(audioTextAttr);
        } else {
            // Handles every other state, including 2 without a loading layout. For example, if
            // getStateSize returns 120, res is shown as a centred, centre-cropped 120 by 120
            // image.
            if (coverImage == null) {
                coverImage = new ImageView(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getStateSize(state), getStateSize(state));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                coverImage.setLayoutParams(layoutParams);
                textContainer.addView(coverImage);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
                layoutParams.width = getStateSize(state);
                layoutParams.height = getStateSize(state);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                coverImage.setLayoutParams(layoutParams);
            }

            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }
            coverImage.setVisibility(VISIBLE);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            coverImage.setImageResource(res);
        }

        textContainer.setBackgroundResource(globalVideoBackground);
    }

    /**
     * 文字属性
     */
    public static class TextAttr {
        /**
         * 文字内容
         */
        String content;
        /**
         * 文字位置
         */
        int position = 4;

        /**
         * 文字大小
         */
        int textSize = 16;

        /**
         * 文字颜色
         */
        int textColor = Color.parseColor("#FFFFFF");

        /**
         * 字背景
         */
        int labelBackground = 0;

        /**
         * 字内部左边距
         */
        int paddingLeft = 10;

        /**
         * 字内部上边距
         */
        int paddingTop = 0;

        /**
         * 字内部右边距
         */
        int paddingRight = 10;

        /**
         * 字内部下边距
         */
        int paddingBottom = 10;

        /**
         * 字宽度 可适应填充背景图
         */
        int width = 0;
        /**
         * 字高度 可适应填充背景图
         */
        int height = 0;
        /**
         * 字背景
         */
        int textBackground;

        /**
         * Keeps all other defaults: position 4, which drawText ignores; white 16sp text; no label
         * background; 10 px padding left, right and bottom.
         */
        public TextAttr(String content) {
            this.content = content;
        }

        /**
         * Enough for a label at position 0 or 1; position 3 also needs a non-zero textBackground.
         */
        public TextAttr(String content, int position) {
            this.content = content;
            this.position = position;
        }

        /**
         * Overrides the 16sp default size for labels at positions 0 and 1.
         */
        public TextAttr(String content, int position, int textSize) {
            this.content = content;
            this.position = position;
            this.textSize = textSize;
        }

        /**
         * Meant for position 3: width and height size the box and textBackground is its drawable;
         * content is stored but not read there.
         */
        public TextAttr(String content, int position, int width, int height, int textBackground) {
            this.content = content;
            this.position = position;
            this.width = width;
            this.height = height;
            this.textBackground = textBackground;
        }

        /**
         * The textBackground argument is stored as labelBackground, the drawable behind labels at
         * positions 0 and 1, not as the position-3 box drawable; height stays 0.
         */
        public TextAttr(String content, int position, int textSize, int textColor, int textBackground,
                        int paddingLeft,
                        int paddingTop,
                        int paddingRight,
                        int paddingBottom,
                        int width) {
            this.content = content;
            this.position = position;
            this.textSize = textSize;
            this.textColor = textColor;
            this.labelBackground = textBackground;
            this.paddingLeft = paddingLeft;
            this.paddingTop = paddingTop;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
            this.width = width;
        }

        public TextAttr setTag(int tag) {
            return this;
        }

        /**
         * Setters return this so calls chain, for example new
         * TextAttr("Cam").setPosition(1).setTextSize(20).setPaddingBottom(4).
         */
        public TextAttr setPaddingBottom(int paddingBottom) {
            this.paddingBottom = paddingBottom;
            return this;
        }

        public TextAttr setPaddingLeft(int paddingLeft) {
            this.paddingLeft = paddingLeft;
            return this;
        }

        public TextAttr setPaddingRight(int paddingRight) {
            this.paddingRight = paddingRight;
            return this;
        }

        public TextAttr setPaddingTop(int paddingTop) {
            this.paddingTop = paddingTop;
            return this;
        }

        /**
         * Only 0, 1 and 3 make drawText draw anything.
         */
        public TextAttr setPosition(int position) {
            this.position = position;
            return this;
        }

        /**
         * Drawable for the position-3 box; 0 makes drawText hide that box.
         */
        public TextAttr setTextBackground(int textBackground) {
            this.textBackground = textBackground;
            return this;
        }

        public TextAttr setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public TextAttr setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * A null value later makes drawText throw at positions 0 and 1.
         */
        public TextAttr setContent(String content) {
            this.content = content;
            return this;
        }
    }
}
