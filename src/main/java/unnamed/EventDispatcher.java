/*
 * Routes canvas input and painting to the first module in AppState.modules marked active, letting
 * a visible dialog or the busy state intercept events first, in an order that differs per handler.
 * Press and drag handlers leave soft-key flags, touch start points and a drag flag that the
 * release handlers read, so each release depends on what its press left. Module errors during
 * input are logged as one pipe-separated record with channel, platform, uid and exception text.
 */
package unnamed;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.lcdui.Font;

// Application-wide input/paint event dispatcher
public final class EventDispatcher implements FileSystemListener {
    /**
     * Counts every paint call, even ones that return early with no modules loaded.
     */
    public static int frameCount = 0;
    /**
     * Set on every key press and cleared by the release it allows; a release with no recorded
     * press is dropped, soft-key flags included.
     */
    private boolean keyPending = false;
    /**
     * True once the pointer strays 5 px from the press point; reset only by presses that reach a
     * module, and read on release to rule out a tap.
     */
    private boolean dragged = false;

    public static void paint() {
        int index;
        frameCount++;

        if (AppState.modules == null) {
            return;
        } else {
            BaseCanvas.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

            // Paint the first active module only
            if (AppState.modules != null) {
                for (index = 0; index < AppState.modules.length; ++index) {
                    // Null slots are skipped; the loop stops at the first active module whether
                    // its paint succeeds or throws, so at most one module is drawn.
                    if (AppState.modules[index] != null && AppState.modules[index].active) {
                        try {
                            AppState.modules[index].paint();
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }

            // Busy overlay
            if (BaseCanvas.busy) {
                // Cleared on each busy frame, so a cancellation set by a release handler stays
                // true until a later frame drawn while busy.
                BaseCanvas.cancelled = false;
                // Full-screen clip so the loading screen isn't cut off by a clip left by the
                // module's paint.
                BaseCanvas.graphics.setClip(0, 0, Images.screenWidth, Images.screenHeight);
                BaseCanvas.drawLoadingScreen();
            }

            try {
                Toast.paint(BaseCanvas.graphics);
                ConfirmDialog.draw(BaseCanvas.graphics);
                ChoiceDialog.paint(BaseCanvas.graphics);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.show(new StringBuffer().append("control error:").append(e.toString()).toString(), 50);
            }

        }
    }

    public final void keyPressed(int keyCode) {
        this.keyPending = true;
        // Key -7 maps to rightPressed and -6 to leftPressed; other codes touch neither.
        switch (keyCode) {
            case -7:
                BaseCanvas.rightPressed = true;
                break;
            case -6:
                BaseCanvas.leftPressed = true;
        }

        if (BaseCanvas.busy) {
            return;
        } else if (ConfirmDialog.visible) {
            return;
        } else if (ChoiceDialog.visible) {
            return;
        } else if (AppState.modules == null) {
            return;
        } else {
            // Only the first active module gets the key; an exception is logged and the loop still
            // breaks, so no later module sees it.
            for (int index = 0; index < AppState.modules.length; ++index) {
                if (AppState.modules[index].active) {
                    try {
                        AppState.modules[index].keyPressed(keyCode);
                    } catch (Exception e) {
                        AppLog.appendLog(new StringBuffer()
                                .append("<SOFTWARE_ERROR>version:DM3.2.0.00_J2ME_000X000|channel:").append(AppState.channelCode)
                                .append("|device_type:").append(AppState.platform)
                                .append("|uid:").append(AppState.uid)
                                .append("|error_desc:").append(e.toString())
                                .toString());
                    }
                    break;
                }
            }

        }
    }

    public final void keyReleased(int keyCode) {
        try {
            if (!this.keyPending) {
                return;
            }

            this.keyPending = false;
            switch (keyCode) {
                case -7:
                    BaseCanvas.rightPressed = false;
                    break;
                case -6:
                    BaseCanvas.leftPressed = false;
            }

            // ConfirmDialog is checked before the busy state, so it still receives key releases
            // while busy.
            if (ConfirmDialog.visible) {
                ConfirmDialog.handleKey(keyCode);
                return;
            }

            // While busy, keys are swallowed; only key -7, and only when cancelable, ends the busy
            // state and sets cancelled.
            if (BaseCanvas.busy) {
                if (!BaseCanvas.cancelable) {
                    return;
                }

                if (keyCode == -7) {
                    BaseCanvas.busy = false;
                    BaseCanvas.cancelled = true;
                }

                return;
            }

            if (ChoiceDialog.visible) {
                ChoiceDialog.onKey(keyCode);
                return;
            }

            if (AppState.modules == null) {
                return;
            }

            for (int index = 0; index < AppState.modules.length; ++index) {
                if (AppState.modules[index].active) {
                    AppState.modules[index].keyReleased(keyCode);
                    return;
                }
            }
        } catch (Exception e) {
            AppLog.appendLog(new StringBuffer()
                    .append("<SOFTWARE_ERROR>version:DM3.2.0.00_J2ME_000X000|channel:").append(AppState.channelCode)
                    .append("|device_type:").append(AppState.platform)
                    .append("|uid:").append(AppState.uid)
                    .append("|error_desc:").append(e.toString())
                    .toString());
        }

    }

    public final void pointerPressed(int x, int y) {
        try {
            // Example on a 240x320 screen: y above 295 qualifies; x below 100 sets leftPressed, x
            // above 140 rightPressed. Below 200 px of width the ranges overlap and one touch sets
            // both.
            if (y > Images.screenHeight - 25) {
                if (x < 100) {
                    BaseCanvas.leftPressed = true;
                }
                if (x > Images.screenWidth - 100) {
                    BaseCanvas.rightPressed = true;
                }
            }

            if (ConfirmDialog.visible) {
                ConfirmDialog.setTouchPoint(x, y);
                return;
            }

            if (ChoiceDialog.visible) {
                ChoiceDialog.setPressPoint(x, y);
                return;
            }

            if (BaseCanvas.busy) {
                return;
            }

            // Reset after the dialog and busy checks, so a press consumed there keeps the previous
            // gesture's drag flag.
            this.dragged = false;
            if (AppState.modules == null) {
                return;
            }

            for (int index = 0; index < AppState.modules.length; ++index) {
                if (AppState.modules[index].active) {
                    AppState.modules[index].pressX = x;
                    AppState.modules[index].pressY = y;
                    AppState.modules[index].pointerPressed(x, y);
                    return;
                }
            }
        } catch (Exception e) {
            AppLog.appendLog(new StringBuffer()
                    .append("<SOFTWARE_ERROR>version:DM3.2.0.00_J2ME_000X000|channel:").append(AppState.channelCode)
                    .append("|device_type:").append(AppState.platform)
                    .append("|uid:").append(AppState.uid)
                    .append("|error_desc:").append(e.toString())
                    .toString());
        }
    }

    public final void pointerReleased(int x, int y) {
        try {
            // Both soft-key flags clear on any release, even one a dialog or the busy state then
            // consumes.
            BaseCanvas.leftPressed = false;
            BaseCanvas.rightPressed = false;

            if (ConfirmDialog.visible) {
                ConfirmDialog.handleTouch(x, y);
                return;
            }

            if (ChoiceDialog.visible) {
                ChoiceDialog.onPointerReleased(x, y);
                return;
            }

            if (BaseCanvas.busy) {
                // While busy, only a release in the bottom-right corner of the soft-key strip
                // cancels; others are ignored.
                if (y > Images.screenHeight - 25 && x > Images.screenWidth - 100) {
                    BaseCanvas.busy = false;
                    BaseCanvas.cancelled = true;
                }
                return;
            }

            if (AppState.modules == null) {
                return;
            }

            for (int index = 0; index < AppState.modules.length; ++index) {
                if (AppState.modules[index].active) {
                    AppState.modules[index].dragX = x;
                    AppState.modules[index].dragY = y;

                    if (!this.dragged) {
                        // Tap test: each axis must be within 19 px of the press point, e.g. press
                        // (100,100), release (110,115) gives 10 and 15, so handleTap runs; if it
                        // returns false the release goes to pointerReleased.
                        if (Math.abs(AppState.modules[index].dragX - AppState.modules[index].pressX) < 20
                                && Math.abs(AppState.modules[index].dragY - AppState.modules[index].pressY) < 20
                                && AppState.modules[index].handleTap(x, y)) {
                            return;
                        }
                    }

                    AppState.modules[index].pointerReleased(x, y);
                    return;
                }
            }
        } catch (Exception e) {
            AppLog.appendLog(new StringBuffer()
                    .append("<SOFTWARE_ERROR>version:DM3.2.0.00_J2ME_000X000|channel:").append(AppState.channelCode)
                    .append("|device_type:").append(AppState.platform)
                    .append("|uid:").append(AppState.uid)
                    .append("|error_desc:").append(e.toString())
                    .toString());
        }
    }

    public final void pointerDragged(int x, int y) {
        try {
            if (AppState.modules == null) {
                return;
            }

            for (int index = 0; index < AppState.modules.length; ++index) {
                if (AppState.modules[index].active) {
                    // Example: press at (50,50), drag to (50,56) is 6 px off, so dragged is set
                    // and the later release skips the tap test despite being inside the 20 px
                    // range. The flag stays set even if the pointer moves back.
                    if (Math.abs(AppState.modules[index].pressX - x) >= 5
                            || Math.abs(AppState.modules[index].pressY - y) >= 5) {
                        this.dragged = true;
                    }
                    AppState.modules[index].pointerDragged(x, y);
                    return;
                }
            }
        } catch (Exception e) {
            AppLog.appendLog(new StringBuffer()
                    .append("<SOFTWARE_ERROR>version:DM3.2.0.00_J2ME_000X000|channel:").append(AppState.channelCode)
                    .append("|device_type:").append(AppState.platform)
                    .append("|uid:").append(AppState.uid)
                    .append("|error_desc:").append(e.toString())
                    .toString());
        }
    }

    public final void rootChanged(int state, String rootName) {
        if (state == ROOT_REMOVED) {
            Toast.show("储存卡已被移出,部分功能可能会受到影响,请您尽快检查储存卡情况.", 50);
        }

        if (state == ROOT_ADDED) {
            Toast.show("储存卡插入", 50);
        }

        // Roots are reloaded for every state, including ones that are neither added nor removed.
        AppState.loadRoots();
    }
}
