/*
 * Runs one pinball table on a full-screen canvas. initLevel loads images and builds the table.
 * Chained wall segments, bumpers, target banks and captures are registered in collidable, drawable
 * and updatable arrays, and the collidables are also placed in a grid of cell vectors. run() is
 * the game thread. Each frame it moves every live ball in up to four substeps, resolves collisions
 * from the grid cells the ball touches, redraws changed parts into an off-screen buffer and
 * repaints. Key handlers and the frame step synchronize on the canvas while they change flippers
 * and the plunger. Once balls run out, introOffset switches paint() to a sliding game-over banner.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PinballCanvas extends FullCanvas implements Runnable,
		GameConstants {

	/**
	 * Positions use fixed point with 8 fractional bits, so one pixel is 256 units.
	 */
	public final int toFixed(int i) {
		return i << 8;
	}

	/**
	 * Screen x is taken relative to originX before scaling: toFixedX(56) = (56 - 88) << 8 = -8192,
	 * and toScreenX(-8192) gives 56 back.
	 */
	public final int toFixedX(int x) {
		return (x - originX) << 8;
	}

	public final int toFixedY(int y) {
		return (y - originY) << 8;
	}

	/**
	 * The arithmetic shift rounds toward negative infinity, so -1 becomes -1 rather than 0.
	 */
	public final int fromFixed(int i) {
		return i >> 8;
	}

	public final int toScreenX(int x) {
		return fromFixed(x) + originX;
	}

	public final int toScreenY(int y) {

		return fromFixed(y) + originY;
	}

	// Integer square root of x*x + y*y by Newton iteration.
	public final int distance(int x, int y) {
		// The sum is built in long so that two fixed-point values near the int range cannot
		// overflow when squared.
		long l = (long) x * (long) x + (long) y * (long) y;
		long l1 = l;
		long l2;
		if (l <= 0L)
			return 0;
		// The starting guess is picked by magnitude (16383, 1023, 63, 7, or l itself when l is at
		// most 4), so large values need few Newton steps.
		if ((l & 0xffffffffffff0000L) != 0L)
			if ((l & 0xffffffffff000000L) != 0L)
				l2 = 0x3fffL;
			else
				l2 = 1023L;
		else if ((l & 65280L) != 0L)
			l2 = 63L;
		else
			l2 = l <= 4L ? l : 7L;
		// Each step averages l / guess and guess, rounding up, and stops once the estimate no
		// longer decreases. For x = 3, y = 4: l = 25, guess 7, then (3 + 7) = 10 gives 5, and the
		// next step gives 5 again, so the loop stops at 5.
		while (true) {
			long l3 = l / l2 + l2;
			l2 = (l3 >> 1) + (l3 & 1L);
			if (l1 <= l2)
				break;
			l1 = l2;
		}
		// The rounding up can settle one above the floor root when l = r * (r - 1). For l = 2 the
		// loop ends at 2, and 2 / 2 == 1 with no remainder, so 1 is returned.
		if (
				(l / l1 == l1 - 1L) && (l % l1 == 0L))
			return (int) (l1 - 1L);
		else
			return (int) l1;
		
	}

	public PinballCanvas(Pinball pinball) {
		game = pinball;
		// The back buffer matches the screen size, and later drawing relies on that.
		screenHeight = getHeight();
		screenWidth = getWidth();
		backBuffer = Image.createImage(screenWidth, screenHeight);
		backGraphics = backBuffer.getGraphics();
		random = new Random(System.currentTimeMillis());
		// The start hint box is one line taller than its text, to leave half a line above and
		// below. It is 10 px wider than the widest line and centered on screen.
		hintHeight = (1 + tutorialLines.length) * tinyFont.getHeight();
		hintWidth = 0;
		for (int i = 0; i < tutorialLines.length; i++) {
			int j = tinyFont.stringWidth(tutorialLines[i]);
			if (j > hintWidth)
				hintWidth = j;
		}
		hintWidth += 10;
		hintX = (screenWidth - hintWidth) / 2;
		hintY = (screenHeight - hintHeight) / 2;
	}

	/**
	 * Must run before run() starts, because run() discards game.loader. Each loader.advance()
	 * steps the load progress.
	 */
	public final void initLevel() throws Exception {
		balls = new Ball[3];
		for (int i = 0; i < 3; i++)
			balls[i] = new Ball(this);

		activeBall = balls[0];
		collidables = new Collidable2[100];
		drawables = new Collidable[100];
		updatables = new GroupListener[100];
		flippers = new Flipper[2];
		drawQueue = new Vector(100);
		tickers = new Vector(15);
		targets = new CollisionEntry[9];
		scoreCounter = new Counter(this, getWidth() / 2, getHeight() + 2, 0, 60);
		ballCounter = new Counter(this, 321, 60, 2, 30);
		hitList = new Vector(8);
		gridWidth = 23;
		gridHeight = 27;
		// A 23 x 27 grid of small vectors. addCollidable has each collidable add itself to the
		// cells it covers, and handleBallCollisions reads them back.
		cells = new Vector[gridWidth][gridHeight];
		for (int i = 0; i < gridWidth; i++) {
			cells[i] = new Vector[gridHeight];
			for (int j = 0; j < gridHeight; j++)
				cells[i][j] = new Vector(4);

		}

		game.loader.advance();
		scoreBanner = game.loader.loadImage("/score.png");
		game.loader.advance();
		go1Image = game.loader.loadImage("/go1.png");
		go2Image = game.loader.loadImage("/go2.png");
		game.loader.advance();
		go3LeftImage = game.loader.loadImage("/go3_1.png");
		go3RightImage = game.loader.loadImage("/go3_2.png");
		go3MiddleImage = game.loader.loadImage("/go3_m.png");
		game.loader.advance();
		deskImage = game.loader.loadImage("/desk.png");
		game.loader.advance();
		bumperImages = new Image[8];
		for (int i = 0; i < 8; i++) {
			bumperImages[i] = game.loader.loadImage(game.imagePath("i" + i));
			game.loader.advance();
		}

		moveImages = new Image[6];
		moveFrameCounts = new int[6];
		for (int i = 0; i < moveImages.length; i++) {
			moveImages[i] = game.loader.loadImage(game.imagePath("mov" + i));
			// Movement sprites are horizontal strips of 16 px frames, so a 96 px wide image holds
			// 6 frames.
			moveFrameCounts[i] = moveImages[i].getWidth() / 16;
		}

		game.loader.advance();
		flipperImages = new Image[6];
		for (int i = 0; i < 6; i++)
			flipperImages[i] = game.loader.loadImage(game.imagePath("flipper" + i));

		ballImage = game.loader.loadImage(game.imagePath("ball"));
		flippers[0] = new Flipper(this, toFixedX(56), toFixedY(178));
		addObject(flippers[0]);
		flippers[1] = new Flipper(this, toFixedX(106), toFixedY(178));
		addObject(flippers[1]);
		plunger = new Plunger(this, 160, 54);
		addObject(plunger);
		effects = new Effects(this);
		// addBumper starts a new chain of walls. Each following addSegment continues from the
		// previous segment's end point with the same width and force, up to the next addBumper.
		addBumper(2, 190, 2, 8, 4, 200);
		addSegment(3, 6);
		addSegment(4, 4);
		addSegment(6, 3);
		addSegment(35, 3);
		addSegment(35, 10);
		addSegment(44, 17);
		addSegment(45, 27);
		addSegment(49, 27);
		addSegment(54, 27);
		// The piece ending at (54,27) is kept as specialSegment; hitting it starts multiball in
		// handleBallCollisions.
		specialSegment = currentSegment;
		addSegment(59, 27);
		addSegment(58, 19);
		addSegment(52, 13);
		addSegment(52, 3);
		addSegment(120, 3);
		// Changing force after addSegment affects the piece just added, and newLinkedSegment
		// copies it into every later link of this chain.
		currentSegment.force = 256;
		addSegment(125, 2);
		addSegment(140, 2);
		addSegment(147, 3);
		addSegment(156, 7);
		addSegment(166, 17);
		addSegment(169, 22);
		addSegment(173, 32);
		addSegment(173, 81);
		addBumper(102, 24, 110, 18, 4, 256);
		addSegment(116, 16);
		addSegment(132, 15);
		addSegment(143, 17);
		addSegment(149, 20);
		addSegment(153, 24);
		addSegment(156, 29);
		addSegment(157, 40);
		addSegment(158, 57);
		addSegment(158, 178);
		addBumper(73, 18, 73, 25, 3, 200);
		addGuide(73, 25, 3, 200);
		addBumper(87, 18, 87, 25, 3, 200);
		addGuide(87, 25, 3, 200);
		addBumper(158, 150, 106, 177, 3, 200);
		addSegment(106, 190);
		addBumper(3, 150, 56, 177, 3, 200);
		addSegment(56, 190);
		addBumper(0, 79, 21, 93, 3, 200);
		addSegment(0, 107);
		addBumper(24, 51, 2, 29, 4, 200);
		addBumper(12, 40, 2, 50, 4, 200);
		addBumper(143, 117, 143, 136, 4, 200);
		addGuide(143, 136, 4, 200);
		addBumper(139, 41, 139, 59, 4, 200);
		addGuide(139, 59, 4, 200);
		addBumper(143, 102, 143, 95, 4, 200);
		addSegment(120, 82);
		addSegment(120, 40);
		// targets is filled by index, not in order. handleBallCollisions compares against
		// targets[2].listener, so that slot must hold the top bank.
		targets[0] = new CollisionEntry(this, 92, 68, 1, currentSegment, 0, 300);
		addSegment(112, 54);
		addSegment(120, 55);
		TargetBank targetbank = new TargetBank(this);
		targets[4] = new CollisionEntry(this, 137, 25, 2, targetbank, 9, 2000);
		targetbank.addTarget(129, 49);
		targetbank.addTarget(147, 49);
		Mover mover = new Mover(this, 134, 128);
		targets[3] = new CollisionEntry(this, 133, 136, 0, mover, 4, 1300);
		addCollidable(mover);
		Mover mover1 = new Mover(this, 149, 128);
		targets[1] = new CollisionEntry(this, 148, 139, 0, mover1, 4, 800);
		addCollidable(mover1);
		addBumper(38, 118, 34, 118, 3, 200);
		addSegment(34, 149);
		currentSegment.force = 150;
		addSegment(54, 158);
		addSegment(56, 156);
		currentSegment.force = 0;
		// The capture gets its own linked segment built from the current chain end; it is not
		// added to the chain and does not change currentSegment.
		addCollidable(new Capture(this, new Sprite(this, bumperImages[6], 37,
				117, 2), newLinkedSegment(38, 118)));
		addBumper(123, 118, 127, 118, 3, 200);
		addSegment(127, 149);
		currentSegment.force = 150;
		addSegment(107, 158);
		addSegment(105, 156);
		currentSegment.force = 0;
		addCollidable(new Capture(this, new Sprite(this, bumperImages[7], 105,
				117, 2), newLinkedSegment(123, 118)));
		TargetBank targetbank1 = new TargetBank(this);
		targets[5] = new CollisionEntry(this, 14, 110, 2, targetbank1, 9, 2500);
		targetbank1.addTarget(10, 121);
		targetbank1.addTarget(10, 131);
		targetbank1.addTarget(10, 141);
		TargetBank targetbank2 = new TargetBank(this);
		targets[2] = new CollisionEntry(this, 77, 7, 2, targetbank2, 9, 1000);
		targetbank2.addTarget(65, 21);
		targetbank2.addTarget(79, 21);
		targetbank2.addTarget(93, 21);
		TargetBank targetbank3 = new TargetBank(this);
		targetbank3.addTarget(111, 64);
		targetbank3.addTarget(111, 74);
		TargetBank targetbank4 = new TargetBank(this);
		targets[6] = new CollisionEntry(this, 30, 20, 0, targetbank4, 9, 2000);
		targetbank4.addTarget(9, 25);
		targetbank4.addTarget(11, 11);
		targetbank4.addTarget(26, 10);
		addCollidable(new Capture(this, new Sprite(this, bumperImages[0], 15,
				16), newGuide(23, 23, 14, 0)));
		addCollidable(new Capture(this, new Sprite(this, bumperImages[0], 56,
				62), newGuide(64, 69, 14, 0)));
		addCollidable(new Capture(this, new Sprite(this, bumperImages[0], 94,
				87), newGuide(102, 94, 14, 0)));
		addCollidable(new Capture(this, new Sprite(this, bumperImages[0], 136,
				66), newGuide(144, 73, 14, 0)));
		rollover = new Rollover(this, 22, 57);
		targets[7] = new CollisionEntry(this, 40, 58, 3, rollover, 10, 4000);
		saucer = new Saucer(this, bumperImages[3], 15, 59);
		targets[8] = new CollisionEntry(this, 11, 69, 0, saucer, 11, 10000);
		// The ceiling segment is not added to the grid. run() steps it directly once a ball is in
		// play and uses its x to tell when a ball has left the launch lane.
		ceiling = newSegment(132, 2, 132, 15, 3, 200);
		bonus = new Bonus(this, 83, 142, 19);
		// The bumper strip is only needed while building; sprites created above were handed their
		// images first.
		bumperImages = null;
		resetRound();
	}

	/**
	 * Called for each new round. Only ball 0 is live, and every registered updatable and the bonus
	 * are reset. Tickers are cleared, and then only the saucer is registered again.
	 */
	public final void resetRound() {
		game.pendingAction = 0;
		// A game has begun, so its score may enter the high-score table.
		game.highScoreScreen.canSubmit = true;
		plungerCharge = (byte) -1;
		holdStartTime = 0L;
		ballStage = 1;
		activeBall = balls[0];
		balls[0].live = true;
		balls[1].live = false;
		balls[2].live = false;
		introOffset = 0;
		holdTimedOut = false;
		showBonusTwo = false;
		showBonusOne = false;
		activeBall.reset();
		for (int i = 0; i < updatableCount; i++)
			updatables[i].reset();

		bonus.clear();
		tickers.removeAllElements();
		addTicker(saucer);
		serveBall();
		redrawNeeded = true;
		// Forces a full repaint of the back buffer so the first frame shows the whole table.
		drawScene(backGraphics);
		// ballsRemaining starts at 3. The first call only lowers it to 2. The call that finds 2
		// uses up one life and saves the scores, and the hint stops appearing once either count
		// reaches 0.
		showStartHint = ballsRemaining > 0 && game.lives > 0;
		if (showStartHint) {
			if (ballsRemaining == 2) {
				game.lives--;

				try {
					game.highScoreScreen.saveScores();
				} catch (Exception ignored) { }
			}
			ballsRemaining--;
		} else {
			// Without the hint, the ticker shows the balls-left text followed by a random quote.
			showMessage(null);
		}
		ballStartTime = System.currentTimeMillis();
	}

	public final void resetFlippers() {
		// A negative ball count means the game is over, and the controls are left as they are.
		if (ballCounter.count >= 0) {
			flippers[0].reset();
			flippers[1].reset();
			plunger.reset();
		}
	}

	/**
	 * Objects that collide, draw and update at once are registered in all three arrays.
	 */
	public final void addObject(Renderable renderable) {
		addCollidable(renderable);
		addDrawable(renderable);
		addUpdatable(renderable);
	}

	/**
	 * Each registry holds at most 100 entries and returns null when full instead of adding.
	 */
	public final GroupListener addUpdatable(GroupListener updatable) {
		if (updatableCount >= 100)
			return null;
		updatables[updatableCount++] = updatable;
		return updatable;
	}

	public final Collidable2 addCollidable(Collidable2 collidable) {
		if (collidableCount >= 100)
			return null;
		collidables[collidableCount++] = collidable;
		collidable.addToGrid(collidable);
		return collidable;
	}

	public final Collidable addDrawable(Collidable drawable) {
		if (drawableCount >= 100)
			return null;
		drawables[drawableCount++] = drawable;
		return drawable;
	}

	public final void addBumper(int x1, int y1, int x2, int y2, int width,
			int force) {
		// The cast result becomes the chain head that the next addSegment continues from.
		currentSegment = (PhysicsBody) addCollidable(newSegment(x1, y1, x2, y2, width,
				force));
	}

	public final void addSegment(int x, int y) {
		currentSegment = (PhysicsBody) addCollidable(newLinkedSegment(x, y));
	}

	public final PhysicsBody newSegment(int x1, int y1, int x2, int y2, int width,
			int force) {
		return new PhysicsBody(this, toFixedX(x1), toFixedY(y1), toFixedX(x2),
				toFixedY(y2), toFixed(width), force);
	}

	/**
	 * The new piece starts at the current chain end. Its width argument is twice the previous
	 * piece's thickness, and it takes the previous piece's force.
	 */
	public final PhysicsBody newLinkedSegment(int x, int y) {
		return new PhysicsBody(this, currentSegment.endPoint.posX,
				currentSegment.endPoint.posY, toFixedX(x), toFixedY(y),
				currentSegment.thickness * 2, currentSegment.force);
	}

	public final Bumper newGuide(int x, int y, int diameter, int force) {
		return new Bumper(this, toFixedX(x), toFixedY(y), toFixed(diameter), force);
	}

	public final void addGuide(int x, int y, int diameter, int force) {
		addCollidable(newGuide(x, y, diameter, force));
	}

	/**
	 * Moves ballStartTime forward by the paused span, so the 5 second hint timeout in run() counts
	 * only unpaused time.
	 */
	public final synchronized void wake() {
		ballStartTime += System.currentTimeMillis() - pauseStartTime;
		paused = false;
		notify();
	}

	/**
	 * Blocks the game thread until wake() calls notify, unless wake() has already cleared paused.
	 * An interrupt also resumes it.
	 */
	public final synchronized void sleep() {
		pauseStartTime = System.currentTimeMillis();
		try {
			if (paused)
				wait();
		} catch (InterruptedException interruptedexception) {
		}
	}

	public final void triggerSpecial() {
		bonus.activate();
	}

	/**
	 * Has no effect while multiball is running. Every ball is copied from the active ball. Balls 0
	 * and 2 then get opposite diagonal kicks of 30 so the three split, and ballStage becomes the
	 * live-ball count.
	 */
	public final void startMultiball() {
		if (ballStage == 1) {
			for (int i = 0; i < 3; i++)
				balls[i].copyFrom(activeBall);

			balls[0].velocityX += 30;
			balls[0].velocityY += 30;
			balls[2].velocityX -= 30;
			balls[2].velocityY -= 30;
			ballStage = 3;
			showMessage("MULTIBALL!!!");
		}
	}

	/**
	 * moveState only rises, so a stronger movement sprite replaces a weaker one but never the
	 * reverse. -1 means no sprite, 0 to 2 a sprite crossing at y 40, and 3 to 5 its hit animation.
	 */
	private final void startMove(int i) {
		if (i > moveState) {
			moveState = i;
			moveX = 0;
			moveFrame = 0;
			moveY = 40;
		}
	}

	/**
	 * A hit counts only while the sprite is crossing and the active ball overlaps its 16 x 16 box.
	 * Sprite 0 stops the ball and resets every updatable except the bonus, effects and both
	 * counters. Sprite 1 awards the special, and sprite 2 awards the special and multiball.
	 */
	private final void applyMove() {
		if (moveState >= 0 && moveState < 3
				&& activeBall.isInside(moveX, moveY, 16, 16)) {
			switch (moveState) {
			case 0:
				scoreCounter.add(1000);
				activeBall.velocityY = 0;
				activeBall.velocityX = 0;
				for (int i = 0; i < updatableCount; i++) {
					GroupListener groupListener = updatables[i];
					if (groupListener != bonus && groupListener != effects
							&& groupListener != scoreCounter
							&& groupListener != ballCounter)
						groupListener.reset();
				}

				redrawNeeded = true;
				game.playSound(7, false);
				break;

			case 1:
				scoreCounter.add(2000);
				triggerSpecial();
				game.playSound(8, false);
				break;

			case 2:
				scoreCounter.add(6000);
				triggerSpecial();
				startMultiball();
				game.playSound(8, false);
				break;
			}
			// Adding 3 switches to the matching hit-animation strip and restarts it at frame 0.
			moveState += 3;
			moveFrame = 0;
		}
	}

	/**
	 * Runs every second frame. A crossing sprite loops its frames and moves 1 px per step until x
	 * passes 176. A hit animation plays once and then clears moveState.
	 */
	private final void advanceMove() {
		if (moveState >= 0) {
			animTick = (animTick + 1) % 2;
			if (animTick == 0) {
				if (++moveFrame >= moveFrameCounts[moveState])
					if (moveState >= 3)
						moveState = -1;
					else
						moveFrame = 0;
				if (moveState < 3 && ++moveX > 176)
					moveState = -1;
			}
		}
	}

	public final void run() {
		// After this, game.loader can no longer be used, so every asset load in initLevel must
		// already have happened.
		game.loader = null;
		// Frames are at least 20 ms apart; between frames the thread yields and runs the
		// collector.
		System.gc();
		while (!stopped) {
			if (System.currentTimeMillis() - frameTime < 20L) {
				Thread.yield();
				System.gc();
			} else {
				frameTime = System.currentTimeMillis();
				// Registered tickers are ticked at most once every 500 ms, independent of the
				// frame rate.
				if (frameTime > nextTickTime) {
					nextTickTime = frameTime + 500L;
					for (int j1 = 0; j1 < tickers.size(); j1++)
						((Drawable) tickers.elementAt(j1)).tick();

				}
				if (showStartHint && frameTime - ballStartTime > 5000L) {
					showStartHint = false;
					showMessage(null);
					ballStartTime = frameTime;
				}
				// introOffset 0 means normal play. Otherwise the game-over banner slides in 2 px
				// per frame, and once it is fully down the two bonus images and the score box
				// appear after 2, 3 and 4 seconds, followed by a pause.
				if (introOffset == 0) {
					advanceMove();
					for (int k = 0; k < 3; k++)
						if (balls[k].live) {
							activeBall = balls[k];
							applyMove();
							// A served ball counts as in play once its x is left of the ceiling
							// segment. The ball-saver timer then starts from playStartTime, and
							// the bonus is hidden and queued for redraw.
							if (!ballInPlay && activeBall.posX < ceiling.posX) {
								effects.start();
								bonus.visible = false;
								addToDrawQueue(bonus);
								activeBall.stopBlinking();
								playStartTime = System.currentTimeMillis();
								ballInPlay = true;
								redrawNeeded = true;
							}
							int i = plungerCharge;
							// A charge of 3 saves the ball state so the kicks below can restart
							// from it. Since i is read from plungerCharge before the loop and the
							// charge is used up there, only the first live ball gets the kicks.
							if (plungerCharge == 3) {
								activeBall.saveState();
								lastLaunchTime = frameTime;
							}
							int l = 0;
							// Up to four physics substeps per frame. While charge remains, each
							// substep restores the saved state and adds a diagonal kick of 300:
							// (-300,-300), then (300,-300), (300,300), (-300,300). A drain
							// (hitResult 13) ends the substeps early.
							do {
								if (l >= 4)
									break;
								if (i >= 0 && plungerCharge >= 0) {
									activeBall.restoreState();
									activeBall.velocityY += i > 1 ? -300 : 300;
									activeBall.velocityX += i == 1 || i == 2 ? 300
											: -300;
									plungerCharge--;
									i--;
								}
								activeBall.update();
								if (ballInPlay)
									ceiling.step();
								handleBallCollisions();
								if (hitResult == 13)
									break;
								l++;
							} while (true);
							// Reached only when the substeps stop right after the third kick. The
							// charge is then cleared and the ball goes back to its saved state.
							if (i == 0 && plungerCharge == 0) {
								plungerCharge = -1;
								activeBall.restoreState();
							}
						}

					scoreCounter.tick();
					// Locked so key handlers cannot change flippers or the plunger while they are
					// drawn and moved.
					synchronized (this) {
						plunger.advance();
						drawScene(backGraphics);
						for (int m = 0; m < 2; m++)
							flippers[m].swing();
					}
					if (message != null) {
						// Messages are matched by reference to these same literals, so showMessage
						// must be passed the identical literal for these branches to fire.
						if (message == "NECRONOMICON! The Book of the Dead has awarded you an EXTRA BALL.")
							bonus.flash();
						// The ticker text starts at x 112, the right edge of the 83 px window at x
						// 29, so it has fully left the window once it has scrolled 83 px plus its
						// width.
						if (messageScroll > 83 + tinyFont.stringWidth(message)) {
							String s = message;
							
							message = null;
							if (s == "NECRONOMICON! The Book of the Dead has awarded you an EXTRA BALL.")
								bonus.award();
							redrawNeeded = true;
							// When the "Ball lost" text ends, a count below zero plays the
							// game-over sound and starts the banner. Otherwise the next ball is
							// served.
							if (s == "Ball lost")
								if (ballCounter.decrement() < 0) {
									game.playSound(0, false);
									introOffset += 2;
								} else {
									serveBall();
								}
						} else {
							messageScroll += 2;
						}
					}
				} else if (introOffset >= scoreBanner.getHeight()) {
					if (holdStartTime == 0L) {
						holdStartTime = frameTime;
					} else {
						if (frameTime - holdStartTime > 2000L)
							showBonusOne = true;
						if (frameTime - holdStartTime > 3000L)
							showBonusTwo = true;
						if (frameTime - holdStartTime > 4000L) {
							holdTimedOut = true;
							paused = true;
						}
					}
				} else {
					introOffset += 2;
				}
				repaint();
				serviceRepaints();
				Thread.yield();
				if (paused)
					sleep();
			}
		}
	}

	/**
	 * Prepares a fresh ball for launch: movement sprite off, bonus and effects cleared, ball not
	 * yet in play, balls-left text on the ticker.
	 */
	private final void serveBall() {
		activeBall.reset();
		moveState = -1;
		bonus.reset();
		effects.clear();
		ballInPlay = false;
		showMessage("ball");
	}

	private final void handleBallCollisions() {
		hitResult = 0;
		// The ball only collides while above screen y 190. The four cells at the corners of its
		// cell range are gathered, and addHits drops duplicates.
		if (activeBall.posY <= toFixedY(190)) {
			addHits(cells[activeBall.minCell.posX][activeBall.minCell.posY]);
			addHits(cells[activeBall.maxCell.posX][activeBall.minCell.posY]);
			addHits(cells[activeBall.maxCell.posX][activeBall.maxCell.posY]);
			addHits(cells[activeBall.minCell.posX][activeBall.maxCell.posY]);
			for (int i = 0; i < hitList.size(); i++) {
				Collidable2 hit = (Collidable2) hitList
						.elementAt(i);
				
				hitResult = hit.collide();
				// Results from 2 to 12 are scoring hits and cancel any remaining plunger kicks.
				// Points are scoreValues[result] times the bonus multiplier, so a result of 8 with
				// multiplier 2 scores 1000.
				if (hitResult > 1 && hitResult < 13) {
					plungerCharge = -1;
					scoreCounter.add(scoreValues[hitResult] * bonus.multiplier);
					effects.trigger(hit);
					if (hit == specialSegment)
						startMultiball();
					int j = -1;
					// Maps the hit kind to a sound and, for some kinds, to a message or movement
					// sprite. Kinds not listed score without a sound.
					switch (hitResult) {
					case 3:
						j = 1;
						break;

					case 7:
						startMove(0);
						j = 3;
						break;

					case 8:
						showMessage("Join us!");
						startMove(1);
						j = 5;
						break;

					case 9:
						if (hit == targets[2].listener)
							triggerSpecial();
						j = 2;
						break;

					case 10:
						showMessage("You have awakened us from our ancient slumber.");
						j = 6;
						break;

					case 11:
						showMessage("You have pretty skin. Give it to us!");
						startMove(2);
						j = 8;
						break;
					}
					if (j >= 0)
						game.playSound(j, false);
				}
			}

			hitList.removeAllElements();
		} else if (frameTime - playStartTime < 5000L) {
			hitResult = 2;
			activeBall.velocityY = -Math.abs(activeBall.velocityY);
		} else {
			plungerCharge = -1;
			redrawNeeded = true;
			// 13 marks a drain. With a single ball the loss message starts once and its end is
			// handled in run(); in multiball only that ball is dropped and the stage count falls.
			hitResult = 13;
			if (ballStage == 1) {
				if (message != "Ball lost")
					showMessage("Ball lost");
			} else {
				ballStage--;
				activeBall.live = false;
			}
		}
	}

	public final void addHits(Vector vector) {
		for (int i = 0; i < vector.size(); i++)
			if (!hitList.contains(vector.elementAt(i)))
				hitList.addElement(vector.elementAt(i));

	}

	/**
	 * Draws into the back buffer. A pending full redraw paints the desk, every drawable and one
	 * spare-ball icon per remaining ball at x 169. Otherwise only objects queued since the last
	 * call are redrawn. The queue is emptied either way, so objects must queue themselves again
	 * after each change.
	 */
	public final void drawScene(Graphics g1) {
		Font font = g1.getFont();
		g1.setFont(tinyFont);
		g1.setColor(0);
		if (redrawNeeded) {
			redrawNeeded = false;
			g1.drawImage(deskImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			for (int i = 0; i < drawableCount; i++)
				drawables[i].draw(g1);

			g1.setColor(0);
			for (int j = 0; j < ballCounter.count; j++)
				drawBall(g1, 169, 100 + (ballImage.getWidth() + 3) * j);

		} else {
			for (int k = 0; k < drawQueue.size(); k++)
				((Collidable) drawQueue.elementAt(k)).draw(g1);

		}
		g1.setFont(font);
		drawQueue.removeAllElements();
	}

	public final void addToDrawQueue(Collidable drawable) {
		drawQueue.addElement(drawable);
	}

	public final void addTicker(Drawable ticker) {
		tickers.addElement(ticker);
	}

	public final void removeTicker(Drawable ticker) {
		tickers.removeElement(ticker);
	}

	/**
	 * Repaints the desk under the w x h box at x, y, then the image (if any) shifted left by shift
	 * px into it, as a frame of a strip.
	 */
	public final void drawOverDesk(Graphics g1, Image image, int x, int y, int shift, int w, int h) {
		g1.setClip(x, y, w, h);
		g1.drawImage(deskImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (image != null)
			g1.drawImage(image, x - shift, y, Graphics.TOP | Graphics.LEFT);
		g1.setClip(0, 0, screenWidth, screenHeight);
	}

	public final void drawBall(Graphics g1, int i, int j) {
		g1.drawImage(ballImage, i, j, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * "ball" or null builds the balls-left text from ballCounter.count + 1: a count of 1 gives "2
	 * balls left." with trailing spaces. null also appends a random quote.
	 */
	private final void showMessage(String s) {
		if (s == "ball" || s == null) {
			message = (ballCounter.count + 1) + " " + "ball";
			if (ballCounter.count > 0)
				message = message + "s";
			message = message + " left.     ";
			if (s == null)
				message += quotes[Math.abs(random.nextInt()) % quotes.length];
		} else {
			message = s;
		}
		messageScroll = 0;
	}

	/**
	 * Returns 0 when a key has no action, including when getGameAction rejects the code.
	 */
	private final int mapKey(int keyCode) {
		int action = 0;
		// Key '3' maps to LEFT, '8' to RIGHT and '5' to GAME_A. Other digits, DOWN and FIRE map to
		// GAME_B (plunger), and '*' maps to nothing.
		if (keyCode == KEY_NUM3)
			action = LEFT;
		else if (keyCode == KEY_NUM8)
			action = RIGHT;
		else if (keyCode == KEY_NUM5)
			action = GAME_A;
		else if (keyCode == KEY_NUM1 || keyCode == KEY_NUM2 || keyCode == KEY_NUM4
				|| keyCode == KEY_NUM6 || keyCode == KEY_NUM7 || keyCode == KEY_NUM9
				|| keyCode == KEY_NUM0)
			action = GAME_B;
		else if (keyCode != KEY_STAR)
			try {
				action = getGameAction(keyCode);
			} catch (IllegalArgumentException illegalargumentexception) {
			}
		if (action == DOWN || action == FIRE)
			action = GAME_B;
		return action;
	}

	public final void keyPressed(int keyCode) {
		if (game.handleKey(keyCode))
			return;
		// Soft keys are ignored in the same millisecond as showNotify.
		if (System.currentTimeMillis() - showTime > 0L) {
			// The right and left soft keys are labelled "Help" and "Pause" in paint().
			if (keyCode == KEY_SOFTKEY2) {
				// During play the right soft key opens screen state 3. In the game-over phase it
				// does nothing.
				if (introOffset == 0)
					game.setState((byte) 3);
				return;
			}
			if (keyCode == KEY_SOFTKEY1) {
				if (introOffset == 0) {
					game.playSound(12, true);
					((MenuCanvas) game.screens[2]).resetSelection(false);
					game.setState((byte) 2);
				} else if (paused && introOffset >= scoreBanner.getHeight())
					if (!game.submitScore())
						game.handleContinue();
			}
		}
		// Any key dismisses the start hint and puts the balls-left text with a quote on the
		// ticker.
		if (showStartHint) {
			showStartHint = false;
			showMessage(null);
			repaint();
		}
		int action = mapKey(keyCode);
		if (action == 0 || stopped || paused)
			return;
		synchronized (this) {
			switch (action) {
			case LEFT:
			case RIGHT:
				int side = 0;
				if (action == RIGHT)
					side = 1;
				flippers[side].setPressed(1);
				break;

			case GAME_B:
				plunger.pull = 1;
				break;

			case GAME_A:
				// A new kick sequence needs an idle charge and at least 2 seconds since the last
				// one started.
				if (plungerCharge == -1
						&& System.currentTimeMillis() > lastLaunchTime + 2000L)
					plungerCharge = 3;
				break;
			}
		}
		return;
	}

	public final void keyReleased(int keyCode) {
		int action = mapKey(keyCode);
		if (action == 0 || stopped || paused)
			return;
		synchronized (this) {
			switch (action) {
			case RIGHT:
			case LEFT:
				int side = 0;
				if (action == RIGHT)
					side = 1;
				flippers[side].setPressed(0);
				break;

			case GAME_B:
				// The plunger is pulled while the key is held and fires on release.
				plunger.launch();
				break;
			}
		}
		return;
	}

	/**
	 * Leaving the screen pauses the game thread at its next sleep() check.
	 */
	public final void hideNotify() {
		paused = true;
		game.stopSoundIfCurrent(this);
		game.resumeGame();
	}

	public final void showNotify() {
		game.startGameThread();
		showTime = System.currentTimeMillis();
	}

	public final void paint(Graphics g1) {
		// In the game-over phase the frozen back buffer is shown with the banner sliding down from
		// above. With a banner 40 px tall and introOffset 10, it is drawn at y -30.
		if (introOffset > 0) {
            int j1 = scoreBanner.getHeight();
			g1.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			g1.drawImage(scoreBanner, 0, introOffset - j1, Graphics.TOP | Graphics.LEFT);
			if (introOffset >= j1) {
				g1.setColor(0xffffff);
				g1.fillRect(0, j1, getWidth(), getHeight() - j1);
				if (showBonusOne)
					g1.drawImage(go1Image, 5, 14, Graphics.TOP | Graphics.LEFT);
				if (showBonusTwo)
					g1.drawImage(go2Image, 88, 95, Graphics.TOP | Graphics.LEFT);
				if (holdTimedOut) {
					g1.setFont(boldFont);
					g1.setColor(0xffffff);
					String s = String.valueOf(scoreCounter.count);
					int k1 = g1.getFont().stringWidth(s) + 2;
					// The score box is sized to the text: a left cap, one 1 px middle slice per
					// text pixel plus 2, then a right cap, centered at y 161.
					int i2 = go3LeftImage.getWidth() + k1
							+ go3RightImage.getWidth();
					int i = (screenWidth - i2) / 2;
					int j = 161;
					g1.drawImage(go3LeftImage, i, j, Graphics.TOP | Graphics.LEFT);
					i += go3LeftImage.getWidth();
					for (int l3 = 0; l3 < k1; l3++) {
						g1.drawImage(go3MiddleImage, i, j, Graphics.TOP | Graphics.LEFT);
						i++;
					}

					g1.drawString(s, i - k1 + 2, j + 6, Graphics.TOP | Graphics.LEFT);
					g1.drawImage(go3RightImage, i, j, Graphics.TOP | Graphics.LEFT);
				}
			}
			if (paused) {
				g1.setFont(labelFont);
				g1.setColor(0);
				g1.drawString("OK", 1, getHeight() + 2, Graphics.BOTTOM | Graphics.LEFT);
			}
		} else {
			// While kicks are pending the view shifts sideways: a charge of 3 shifts it 3 px, 2
			// shifts it 1 px, and 1 shifts it -1 px.
			if (plungerCharge > 0)
				g1.translate((plungerCharge << 1) - 3, 0);
			g1.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			if (ballCounter.count >= 0) {
				for (int i1 = 0; i1 < 3; i1++)
					balls[i1].draw(g1);

			}
			if (moveState >= 0) {
				// Clipping to one 16 px cell shows a single frame of the strip, shifted left by 16
				// px per frame.
				g1.setClip(moveX, moveY, 16, 16);
				g1.drawImage(moveImages[moveState], moveX - moveFrame * 16,
						moveY, Graphics.TOP | Graphics.LEFT);
				g1.setClip(0, 0, screenWidth, screenHeight);
			}
			if (message != null) {
				g1.setColor(0);
				g1.setFont(tinyFont);
				// The ticker is drawn only inside an 83 x 16 window at (29,33).
				g1.setClip(29, 33, 83, 16);
				g1.drawString(message, 112 - messageScroll, 33, Graphics.TOP | Graphics.LEFT);
				g1.setClip(0, 0, screenWidth, screenHeight);
			}
			if (showStartHint) {
				g1.setColor(0xffffff);
				g1.fillRect(hintX, hintY, hintWidth, hintHeight);
				g1.setColor(0);
				g1.drawRect(hintX, hintY, hintWidth, hintHeight);
				g1.setFont(tinyFont);
				int l = hintY + tinyFont.getHeight() / 2;
				for (int j2 = 0; j2 < tutorialLines.length; j2++)
					g1.drawString(tutorialLines[j2], screenWidth / 2, l + j2
							* tinyFont.getHeight(), Graphics.TOP | Graphics.HCENTER);

			}
			g1.setFont(labelFont);
			g1.setColor(0);
			g1.drawString("Pause", 1, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
			g1.drawString("Help", getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	// Static access to the active ball and to the message ticker.
	public static Ball getActiveBall(PinballCanvas canvas) {
		return canvas.activeBall;
	}

	public static void showMessageOn(PinballCanvas canvas, String s) {
		canvas.showMessage(s);
	}

	

	/**
	 * Eight compass steps, clockwise from up, each about 10 units long.
	 */
	public static int directions[][] = { { 0, -10 }, { 7, -7 }, { 10, 0 },
			{ 7, 7 }, { 0, 10 }, { -7, 7 }, { -10, 0 }, { -7, -7 } };

	public int screenWidth;
	public int screenHeight;
	public Pinball game;
	/**
	 * Screen position that fixed-point (0,0) maps to.
	 */
	public int originX = 88;
	public int originY = 104;

	// Cell grid for spatial partitioning
	public int gridWidth;
	public int gridHeight;
	public Vector[][] cells;
	public Vector hitList;

	// Collision
	public int hitResult;

	// Balls
	public Ball[] balls;
	public Ball activeBall;
	public Plunger plunger;
	/**
	 * -1 when idle. 3 starts a kick sequence, and each kick lowers it by one.
	 */
	public byte plungerCharge;

	// Scoring and counters
	public Counter scoreCounter;
	public Counter ballCounter;
	/**
	 * Points indexed by hitResult.
	 */
	public final int[] scoreValues = { 0, 0, 0, 20, 40, 10, 0, 100, 500,
			200, 2000, 5000, 1000 };

	// Collidables
	public Collidable2[] collidables;
	public Collidable[] drawables;
	public GroupListener[] updatables;
	/**
	 * Byte counters are enough because each registry holds at most 100 entries.
	 */
	public byte collidableCount;
	public byte drawableCount;
	public byte updatableCount;

	// Assets
	public Image deskImage;
	public Image backBuffer;
	public Image[] bumperImages;
	public Image[] flipperImages;
	public Image ballImage;

	// Flippers
	public Flipper[] flippers;

	// Menu/display
	public Effects effects;
	/**
	 * 0 during play. Otherwise it is the banner's slide offset in pixels.
	 */
	public int introOffset = 0;
	public boolean redrawNeeded;
	public Vector drawQueue;
	public Graphics backGraphics;
	public boolean ballInPlay;
	public long playStartTime;

	// Messages and HUD
	public String message;
	public int messageScroll;
	/** The start hint's box. */
	public int hintX;
	public int hintY;
	public int hintWidth;
	public int hintHeight;

	
	public Bonus bonus;
	public Random random;
	public long nextTickTime;
	public PhysicsBody ceiling;
	public Vector tickers;

	public Saucer saucer;
	public Rollover rollover;
	/**
	 * Number of live balls: 1 normally, up to 3 in multiball.
	 */
	public byte ballStage;
	public CollisionEntry[] targets;
	public int[] moveFrameCounts;
	public Image[] moveImages;
	public PhysicsBody specialSegment;
	public Image go1Image;
	public Image go2Image;
	public Image go3LeftImage;
	public Image go3MiddleImage;
	public Image go3RightImage;
	public Image scoreBanner;
	public boolean showStartHint;
	public boolean showBonusOne;
	public boolean showBonusTwo;
	public boolean holdTimedOut;
	public long holdStartTime;
	public long showTime;
	public long pauseStartTime;
	public PhysicsBody currentSegment;
	public boolean stopped;
	public boolean paused;
	public long frameTime;
	public long lastLaunchTime;
	public long ballStartTime;
	/**
	 * Rounds left that still show the start hint; see resetRound.
	 */
	public byte ballsRemaining = 3;
	/**
	 * -1 for no sprite, 0 to 2 for a crossing sprite, 3 to 5 for its hit animation.
	 */
	public int moveState;
	public int moveX;
	public int moveY;
	public int moveFrame;
	public int animTick;

	
}
