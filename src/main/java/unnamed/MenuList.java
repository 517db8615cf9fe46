/*
 * Pop-up list menu drawn at a settable position, 20 pixels per item. Paint picks its mode from
 * animationStep. A positive step draws rows 4*(5-step) apart and counts down; a negative step
 * draws rows 4*|step| apart and counts up, hiding the menu at zero; zero draws the full layout.
 * The selected item's text scrolls back and forth when it is too wide. A touch press selects a
 * row, and a release on that same row passes key code -5 to handleKey.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * 通用列表菜单组件。
 * 继承 ListMenu，提供菜单的绘制和交互。
 * 支持：偏移定位、动画展开/收起、选中项长文本滚动、触屏选择。
 */
public final class MenuList extends ListMenu {

	// 显示偏移（区域在屏幕上的位置）
	private int offsetX = 0;
	/**
	 * Besides setPosition, paint also moves offsetY to keep the selected row on screen.
	 */
	private int offsetY = 0;

	// 展开-收起动画进度（正数为展开，负数为收起）
	private int animationStep = 0;

	// 选中项文本水平滚动的像素偏移
	private int textScroll = 0;

	// 文本滚动方向（-1=向左，1=向右）
	private int scrollDirection = -1;

	/**
	 * 通用列表项菜单绘制
	 */
	public final void paint(Graphics g) {
		if (!visible)
			return;

		// 计算绘制高度
		int totalH = items.length * 20;
		int startY = offsetY;

		// This first clip is 119 wide over the full height; each branch later widens it to 133 to
		// fit the frame and side image.
		g.setClip(1 + offsetX, startY, 119, totalH);
		g.setColor(Images.backgroundColor);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		if (animationStep > 0) {
		    // 展开动画：逐步显示列表项
		    for (int i = 0; i < items.length; i++) {
		        // Step 4 puts rows 4 pixels apart and step 1 puts them 16 apart, nearing the final
		        // 20 as the step falls; step 5 stacks them all at startY.
		        g.drawImage(Images.a3Icon, 0, startY + i * (4 * (5 - animationStep)), 20);
		        if (selected == i) {
		            g.drawImage(Images.lb2Image, 2 + offsetX,
		                startY + selected * (4 * (5 - animationStep)), 20);
		        }
		        if (items[i].icon != null) {
		            g.drawImage(items[i].icon, 5 + offsetX,
		                startY + 5 + i * (4 * (5 - animationStep)), 20);
		        }
		        TextRenderer.drawText(items[i].text, 25 + offsetX,
		            startY + 4 + i * (4 * (5 - animationStep)), 20, g);
		        // 有子菜单的项显示指示
		        if (items[i].subIndex >= 0) {
		            TextRenderer.drawText(">", 110 + offsetX,
		                startY + 5 + i * (4 * (5 - animationStep)), 20, g);
		        }
		    }
		    g.setColor(0x666666);
		    g.setClip(1 + offsetX, startY, 133,
		        4 * (5 - animationStep) * items.length - 1);
		    g.drawRect(1 + offsetX, startY, 118,
		        4 * (5 - animationStep) * items.length - 1);
		    g.drawRegion(Images.mk1Image, 0, 0, 200, 10, Sprite.TRANS_ROT270,
		        119 + offsetX, startY, 20);

		    // One step per paint, so the opening lasts as many frames as the starting step.
		    if (animationStep > 0) animationStep--;

		} else if (animationStep < 0) {
		    // 收起动画
		    for (int i = 0; i < items.length; i++) {
		        // A step of -4 puts rows 16 pixels apart and -1 puts them 4 apart, so rows close
		        // up as the step rises to zero.
		        g.drawImage(Images.a3Icon, 0, startY + i * (4 * Math.abs(animationStep)), 20);
		        if (selected == i) {
		            g.drawImage(Images.lb2Image, 2 + offsetX,
		                startY + selected * (4 * Math.abs(animationStep)), 20);
		        }
		        if (items[i].icon != null) {
		            g.drawImage(items[i].icon, 5 + offsetX,
		                startY + 5 + i * (4 * Math.abs(animationStep)), 20);
		        }
		        // 滚动选中文本
		        if (selected == i) {
		            int textWidth;
		            // Only text wider than the 70-pixel window scrolls, by one pixel every other
		            // frame.
		            if ((textWidth = TextRenderer.measureWidth(items[i].text)) > 70
		                    && (EventDispatcher.frameCount % 2) == 0) {
		                textScroll += scrollDirection;
		                // Reverses when the left edge passes its start or the right edge comes
		                // inside the window; text 100 pixels wide runs from 0 to -31 (100-31 = 69
		                // < 70), then back to 1, and turns again.
		                if (textScroll > 0 || textWidth + textScroll < 70) {
		                    scrollDirection = -scrollDirection;
		                }
		            }
		            BaseCanvas.saveClip();
		            // Clips to the 70-pixel window so scrolled text outside it is hidden.
		            BaseCanvas.intersectClip(25 + offsetX, startY + 4 + i * (4 * Math.abs(animationStep)),
		                70, 20);
		            TextRenderer.drawText(items[i].text,
		                25 + offsetX + textScroll,
		                startY + 4 + i * (4 * Math.abs(animationStep)), 20, g);
		            BaseCanvas.restoreClip();
		        } else {
		            TextRenderer.drawText(items[i].text, 25 + offsetX,
		                startY + 4 + i * (4 * Math.abs(animationStep)), 20, g);
		        }
		        if (items[i].subIndex >= 0) {
		            TextRenderer.drawText(">", 110 + offsetX,
		                startY + 5 + i * (4 * Math.abs(animationStep)), 20, g);
		        }
		    }
		    g.setColor(0x666666);
		    g.setClip(1 + offsetX, startY, 133,
		        4 * Math.abs(animationStep) * items.length - 1);
		    g.drawRect(1 + offsetX, startY, 118,
		        4 * Math.abs(animationStep) * items.length - 1);
		    g.drawRegion(Images.mk1Image, 0, 0, 200, 10, Sprite.TRANS_ROT270,
		        119 + offsetX, startY, 20);

		    if (animationStep < 0) {
		        animationStep++;
		        // The menu becomes invisible once the closing animation ends, so later paints
		        // return at the top.
		        if (animationStep == 0) {
		            visible = false;
		        }
		    }

		} else {
		    // 完全展开状态
		    for (int i = 0; i < items.length; i++) {
		        g.drawImage(Images.a3Icon, 0, startY + i * 20, 20);
		        if (selected == i) {
		            g.drawImage(Images.lb2Image, 2 + offsetX,
		                startY + selected * 20, 20);
		        }
		        if (items[i].icon != null) {
		            g.drawImage(items[i].icon, 5 + offsetX,
		                startY + 5 + i * 20, 20);
		        }
		        // 滚动选中文本
		        if (selected == i) {
		            int textWidth;
		            // In the settled layout the text window is 90 pixels wide instead of 70.
		            if ((textWidth = TextRenderer.measureWidth(items[i].text)) > 90
		                    && (EventDispatcher.frameCount % 2) == 0) {
		                textScroll += scrollDirection;
		                if (textScroll > 0 || textWidth + textScroll < 90) {
		                    scrollDirection = -scrollDirection;
		                }
		            }
		            BaseCanvas.saveClip();
		            BaseCanvas.intersectClip(25 + offsetX, startY + 4 + i * 20,
		                90, 20);
		            TextRenderer.drawText(items[i].text,
		                25 + offsetX + textScroll,
		                startY + 4 + i * 20, 20, g);
		            BaseCanvas.restoreClip();
		        } else {
		            TextRenderer.drawText(items[i].text, 25 + offsetX,
		                startY + 4 + i * 20, 20, g);
		        }
		        if (items[i].subIndex >= 0) {
		            TextRenderer.drawText(">", 110 + offsetX,
		                startY + 5 + i * 20, 20, g);
		        }
		    }
		    g.setColor(0x666666);
		    g.setClip(1 + offsetX, startY, 133, totalH + 1);
		    g.drawRect(1 + offsetX, startY, 118, totalH);
		    // The side image sits at x 120 here, against 119 in the animated layouts.
		    g.drawRegion(Images.mk1Image, 0, 0, 200, 10, Sprite.TRANS_ROT270,
		        120 + offsetX, startY, 20);
		}

		// 确保选中项在屏幕内
		if (selected * 20 + offsetY < 0) {
			offsetY = -selected * 20;
		}
		if (selected * 20 + offsetY + 20 > Images.screenHeight) {
			offsetY = Images.screenHeight - 20 - selected * 20;
		}
	}

	/**
	 * 设置绘制位置
	 */
	public final void setPosition(int x, int y) {
		offsetX = x;
		offsetY = y;

		// The top is held at 25 or lower on screen, then the bottom is kept 25 above the screen
		// edge; when the list is taller than that space, the second rule wins and the top can go
		// above 25.
		if (offsetY < 25) {
			offsetY = 25;
		}

		if (offsetY + items.length * 20 > Images.screenHeight - 25) {
			offsetY = Images.screenHeight - 25 - items.length * 20;
		}
	}

	/**
	 * Restarts text scrolling from zero and shows the menu; animationStep is left as it is.
	 */
	public final void reset() {
		textScroll = 0;
		visible = true;
	}

	public final void hide() {
		super.hide();
	}

	/**
	 * 触屏按下回调
	 */
	public final void onPress(int px, int py) {
		int totalH = items.length * ListMenu.itemHeight;
		int top = offsetY;
		// Only a menu at level 0 reacts to touch.
		if (level != 0) return;
		if (px < offsetX || py < top || px > offsetX + 120
				|| py > top + totalH) {
			return;
		}
		// The row comes from y: a press 47 pixels below the top selects row 2.
		selected = (py - top) / 20;
	}

	/**
	 * 触屏释放回调（点击选择）
	 */
	public final void onRelease(int px, int py) {
		int totalH = items.length * ListMenu.itemHeight;
		int top = offsetY;
		if (level != 0) return;
		if (px < offsetX || py < top || px > offsetX + 120
				|| py > top + totalH) {
			// A release outside the box closes the menu.
			super.hide();
			return;
		}
		// The item is activated only when press and release fall on the same row.
		if (selected == (py - top) / 20) {
			handleKey(-5);
		}
	}

}
