/*
 * Creates, moves, hit-tests and draws a short-lived group of projectiles fired by one Actor, and
 * also runs a separate field of falling star or rain particles. The five-argument constructor
 * stores the shooter and game, then builds the bullet array from the shooter's facing, mode and
 * type. Each frame, update moves every live bullet and applies damage, and drawBullets picks
 * images by the same shooter properties. All methods share the bullets array. finished turns true
 * once every slot holds a spent bullet, and after that update and drawBullets do nothing.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 弾の発射パターン制御
 */
public final class BulletPattern {
  /** シューター */
  Actor shooter;
  /** ゲーム */
  private Host game;
  /** 弾の集合 */
  private Bullet[] bullets;
  /** パターン */
  private byte pattern;
  static {
    // パターンごとの弾の放出角度
    int[] angles1 = {15, 18, 20, 21, 26, 30};
    int[] angles2 = {15, 18, 35, 22, 26, 30};
  }
  /** エフェクトのモード */
  private int mode;
  /** パターンの終了 */
  boolean finished;
  /** 経過フレーム */
  private int frameCount;
  /** パターンコード */
  private byte[] patternCodes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
  /**
   * コンストラクタ
   */
  public BulletPattern(int mode) {
    // 角度ごとのX座標チェンジ値
    int[] cosines = {1000, 966, 866, 707, 500, 256, 0, -256,
        -500, -707, -866, -966, -1000, -966, -866, -707,
        -500, -256, 0, 256, 500, 707, 866, 966};
    // 角度ごとのY座標チェンジ値
    int[] sines = {0, 256, 500, 707, 866, 966, 1000, 966,
        866, 707, 500, 256, 0, -256, -500, -707,
        -866, -966, -1000, -966, -866, -707, -500, -256};
    // scrollStars and drawStars index every slot without a null check, so all 50 slots are filled
    // here.
    bullets = new Bullet[50];
    for (int i = 0; i < bullets.length; i++) {
      bullets[i] = new Bullet();
    }
  }
  /**
   * コンストラクタ
   */
  public BulletPattern(byte p, Actor s, Host g, int x, int y) {
    // 角度ごとのX座標チェンジ値
    int[] cosines = {1000, 966, 866, 707, 500, 256, 0, -256,
        -500, -707, -866, -966, -1000, -966, -866, -707,
        -500, -256, 0, 256, 500, 707, 866, 966};
    // 角度ごとのY座標チェンジ値
    int[] sines = {0, 256, 500, 707, 866, 966, 1000, 966,
        866, 707, 500, 256, 0, -256, -500, -707,
        -866, -966, -1000, -966, -866, -707, -500, -256};
    shooter = s;
    game = g;
    finished = false;
    // Mode 0 selects the shooter-driven branches in spawnBullets and drawBullets rather than the
    // mode -1 spray of red squares.
    mode = 0;
    // spawnBullets reads shooter.facing, shooter.mode and shooter.type, so shooter must be assigned
    // before this call.
    spawnBullets(x, y);
  }

  /**
   * 弾の作成
   * @param pattern 方向コード
   */
  private Bullet createBullet(int pattern, int x, int y) {
    Bullet b = null;
    b = new Bullet();
    int vx = 0;
    int vy = 0;
    // 角度より縦横の速度成分を割り出す
    final int speed = 8;
    // Direction codes map to velocities in screen coordinates, where y grows downward: 1 down, 2
    // left, 3 up and 4 right at speed 8; 5 to 8 are diagonals at 5 per axis; 9 to 16 are tilted
    // angles of 3 and 7. For example, code 9 gives (-3, 7), mostly downward and slightly left. A
    // code outside 1 to 16 leaves both components 0.
    switch (pattern) {
    	case 1: vx = 0; vy = speed; break;
    	case 2: vx = -speed; vy = 0; break;
    	case 3: vx = 0; vy = -speed; break;
    	case 4: vx = speed; vy = 0; break;
    	case 5: vx = -5; vy = -5; break;
    	case 6: vx = 5; vy = -5; break;
    	case 7: vx = -5; vy = 5; break;
    	case 8: vx = 5; vy = 5; break;
    	case 9: vx = -3; vy = 7; break;
    	case 10: vx = -7; vy = -3; break;
    	case 11: vx = 3; vy = -7; break;
    	case 12: vx = 7; vy = 3; break;
    	case 13: vx = -7; vy = 3; break;
    	case 14: vx = -3; vy = -7; break;
    	case 15: vx = 7; vy = -3; break;
    	case 16: vx = 3; vy = 7; break;
    }
    b.x = x;
    b.y = y;
    b.vx = vx;
    b.vy = vy;
    // update subtracts one life per frame, so a code 1 bullet travels at most 20 × 8 = 160 pixels.
    b.life = 20;
    b.size = 0;
    return b;
  }
  /**
   * 弾の作成
   */
  private void spawnBullets(int x, int y) {
    // 角度と速度に変換して弾の部分集合を作る
    pattern = shooter.facing;
    // Every branch below replaces this array. update and drawBullets skip any slot left null.
    final int PATTERN_BULLETS = 8;
    bullets = new Bullet[PATTERN_BULLETS];
    // Java's remainder keeps the sign, so the position jitter ranges from -4 to 4. The velocity is
    // (remainder × 200) + 1, from -1799 to 1801; for example, a remainder of -3 gives -599. The
    // size is 1 or 2.
    if (this.mode == -1) {
      for (int i = 0; i < bullets.length; i++) {
        bullets[i] = new Bullet();
        bullets[i].x = x + (GameCanvas.random.nextInt() % 5);
        bullets[i].y = y + (GameCanvas.random.nextInt() % 5);
        bullets[i].vx = (GameCanvas.random.nextInt() % 10 * 200) + 1;
        bullets[i].vy = (GameCanvas.random.nextInt() % 10 * 200) + 1;
        bullets[i].life = 10;
        bullets[i].size = (Math.abs(GameCanvas.random.nextInt()) % 2) + 1;
      }
    } else if (shooter.mode == 1) {
      final int PATTERN_BULLETS2 = 16;
      bullets = new Bullet[PATTERN_BULLETS2];
      for (int i = 0; i < PATTERN_BULLETS2; i++) {
        bullets[i] = createBullet(patternCodes[i], x, y);
      }
    } else {
    // Type 15 fires a single bullet along the facing code. Type 4 fires a three-way spread centred
    // on the facing code, with facing 1 giving codes 9, 1 and 16, that is (-3,7), (0,8) and (3,7).
    // If facing is not 1 to 4, p stays {0,0,0} and the three bullets do not move. Type 5 fires
    // codes 1 to 8.
    if (shooter.type == 15) {
      bullets = new Bullet[1];
      bullets[0] = createBullet(pattern, x, y);
    } else if (shooter.type == 4) {
      bullets = new Bullet[3];
      int[] p = new int[3];
      switch (pattern) {
        case 1: p = new int[] {9,  1, 16}; break;
        case 2: p = new int[] {10, 2, 13}; break;
        case 3: p = new int[] {14, 3, 11}; break;
        case 4: p = new int[] {15, 4, 12}; break;
      }
      for (int i = 0; i < 3; i++) {
        bullets[i] = createBullet(p[i], x, y);
      }
    } else if (shooter.type == 5) {
      bullets = new Bullet[8];
      for (int i = 0; i < 8; i++) {
        bullets[i] = createBullet(patternCodes[i], x, y);
      }
    }
    }
  }
  /**
   * 更新処理
   */
  public final void update() {
    if (!finished) {
      frameCount++;
      int deadBullets = 0;
      if (bullets != null && bullets.length > 0) {
        for (int i = 0; i < bullets.length; i++) {
          if (bullets[i] != null) {
            if (bullets[i].life > 0) {
              bullets[i].x += bullets[i].vx;
              bullets[i].y += bullets[i].vy;
              bullets[i].life--;
              // In shooter mode 1, bullets strike other actors rather than the player. The loop
              // starts at index 1, and the offset point (x-7, y-16) is tested only while
              // Host.currentScreen is 11.
              if (shooter.mode == 1) {
                // ヒットテスト
                for (int a = 1; a < Host.actors.size(); a++) {
                  Actor actor = (Actor)Host.actors.elementAt(a);
                  if (game.isOnScreen(actor)) {
                    if (Host.currentScreen == 11) {
                      if (actor.frameContains(bullets[i].x - 7, bullets[i].y - 16)) {
                        actor.targeted = true;
                        actor.frozenTimer = 5;
                      }
                    }
                  }
                  // The flag is cleared in the same pass it is read. frozenTimer doubles as the
                  // damage, so a hit costs 5 hit points.
                  if (actor.targeted) {
                    actor.targeted = false;
                    actor.hitPoints -= actor.frozenTimer;
                    if (actor.hitPoints <= 0) {
                        actor.setState((byte) 7);
                    }
                  }
                }
              } else { 
              // A type 15 shot has one bullet, so bullets[0] is tested at three points 14 pixels
              // apart across its direction of travel, a 28-pixel-wide front. The break and life =
              // 0 stop a second hit from the same shot. Player state 6 takes no damage.
              if (shooter.type == 15) {
                int[] bx = new int[3];
                int[] by = new int[3];
                switch (pattern) {
		              case 1:
		              case 3:
		    						bx[0] = bullets[0].x - 14; by[0] = bullets[0].y;
		    						bx[1] = bullets[0].x; by[1] = bullets[0].y;
		    						bx[2] = bullets[0].x + 14; by[2] = bullets[0].y;
		    						break;
		    				
		              case 2:
		              case 4:
		    						bx[0] = bullets[0].x; by[0] = bullets[0].y - 14;
		    						bx[1] = bullets[0].x; by[1] = bullets[0].y;
		    						bx[2] = bullets[0].x; by[2] = bullets[0].y + 14;
		    						break;
                }
                for (int j = 0; j < bx.length; j++) {
  								if (Host.player.frameContains(bx[j], by[j])) {
                    if (Host.player.state != 6) {
  		                // Damage grows with maxStamina. For example, maxStamina 120 gives 5 + 120/50 = 7.
  		                Host.player.hitPoints -= 5 + (Host.player.maxStamina / 50);
  		                bullets[0].life = 0;
  										break;
                    }
  		            }
                }
              } else if (shooter.type == 4) {
                // Type 4 and type 5 bullets test only their own centre point, and setting life to
                // 0 lets each bullet hit just once.
                if (Host.player.frameContains(bullets[i].x, bullets[i].y)
                    && Host.player.state != 6) {
                  Host.player.hitPoints -= 5 + (Host.player.maxStamina / 50);
                  bullets[i].life = 0;
                }
              } else if (shooter.type == 5) {
                if (Host.player.frameContains(bullets[i].x, bullets[i].y)
                     && Host.player.state != 6) {
                  Host.player.hitPoints -= 5 + (Host.player.maxStamina / 50);
                  bullets[i].life = 0;
                }
              }
              }
            } else {
              deadBullets++;
            }
          }
        }
        // Only spent bullets are counted, so finished needs every slot to be non-null and spent.
        if (deadBullets >= bullets.length) {
          finished = true;
        }
      }
    }
  }
  /**
   * 星の移動
   */
	public final void scrollStars() {
		// An inactive particle respawns at a random x on the top edge. Its diameter is 1 to 5, its
		// vx is -3 to -5 so it drifts left, and its vy is 5 to 10. An active particle that leaves
		// the left edge wraps to the right edge. Once it passes the bottom it turns inactive and
		// respawns on the next call.
		for (int i = 0; i < bullets.length; i++) {
			if (!bullets[i].active) {
				bullets[i].x = Math.abs(GameCanvas.random.nextInt() % GameCanvas.screenWidth);
				bullets[i].y = 0;
				bullets[i].diameter = Math.abs(GameCanvas.random.nextInt() % 5) + 1;
				bullets[i].vx = -((Math.abs(GameCanvas.random.nextInt() % 3)) + 3);
				bullets[i].vy = (Math.abs(GameCanvas.random.nextInt() % 6)) + 5;
				bullets[i].active = true;
			} else {
				bullets[i].x = bullets[i].x + bullets[i].vx;
				if (bullets[i].x < 0) {
					bullets[i].x = GameCanvas.screenWidth;
				}
				bullets[i].y += bullets[i].vy;
				if (bullets[i].y > GameCanvas.screenHeight) {
					bullets[i].active = false;
        }
      }
    }
  }
	/**
	 * 星の描画
	 */
	public final void drawStars(Graphics g, int type) {
	  // One frame, 0 or 1, is picked per call for all stars, so Host.rainFrames needs at least two
	  // images.
	  int sparkle = Math.abs(GameCanvas.random.nextInt() % 2);
		for (int i = 0; i < bullets.length; i++) {
		  // Type 1 draws white filled circles, type 2 draws a rain image anchored at its top-left
		  // corner, and any other type draws nothing.
		  if (type == 1) {
  			g.setColor(0xFFFFFF);
  			g.fillArc(bullets[i].x, bullets[i].y, bullets[i].diameter, bullets[i].diameter, 0, 360);
		  }
			if (type == 2) {
			  g.drawImage(Host.rainFrames[sparkle], bullets[i].x, bullets[i].y, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  /**
   * 描画
   */
  public final void drawBullets(Graphics g, int x, int y) {
    // The x and y parameters are offsets added to every bullet position when drawing.
    if (bullets != null && !finished) {
      // Any exception is printed, and the remaining bullets are not drawn for this frame.
      try { 
        for (int i = 0; i < bullets.length; i++) {
          if (bullets[i] != null) {
            if (bullets[i].life > 0) {
              if (mode == -1) {
                g.setColor(0xFF0000);
                g.fillRect(bullets[i].x + x, bullets[i].y + y, bullets[i].size, bullets[i].size);
              } else if (shooter.mode == 1) {
        				Host.drawImageRegion(g, Host.glare, bullets[i].x + x, bullets[i].y + y, 109, 53, 13, 32);
        			} else {
              if (shooter.type == 15) {
                // Image index is the direction code minus 1, so facing 1 uses moonImages[0].
                g.drawImage(Host.moonImages[pattern - 1], bullets[i].x + x, bullets[i].y + y, Graphics.VCENTER | Graphics.HCENTER);
              } else if (shooter.type == 4) {
                g.drawImage(Host.starEffect, bullets[i].x + x, bullets[i].y + y, Graphics.VCENTER | Graphics.HCENTER);
              } else if (shooter.type == 5) {
                g.drawImage(Host.fireEffect, bullets[i].x + x, bullets[i].y + y, Graphics.VCENTER | Graphics.HCENTER);
              }
              }
            }
          }
        }
      } catch (Exception ex) {ex.printStackTrace();}
    }
  }
}
