/*
 * Runs a tile-clearing puzzle on AndEngine with Box2D physics. A 6-by-10 grid of randomly coloured
 * blocks falls under gravity, and tapping a block removes it along with every same-coloured block
 * connected to it. Each column is a list in spriteMatrix: a touch handler calls buildClearList to
 * flood-fill the group into clearList, then emptyClearList scores it, removes each block and
 * refills its column, turning the tapped block's slot into a gray dead block. When the whole board
 * is dead it is rebuilt and the round counter advances; reaching GAME_ROUNDS records a craving in
 * the database and opens a dialog to post the score, then one to replay or quit. High scores are
 * fetched on a background thread into the adapter that dialog shows.
 */
package com.ixvovel.ronald.cessationnation.games;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixvovel.ronald.cessationnation.R;
import com.ixvovel.ronald.cessationnation.UserInfoManager;
import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;

import java.security.SecureRandom;
import java.util.LinkedList;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.util.FPSLogger;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.modifier.IModifier;
import org.json.JSONArray;
import org.json.JSONObject;

public class SameGameActivity extends SimpleBaseGameActivity {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final int CAMERA_WIDTH = 480;
	private static final int CAMERA_HEIGHT = 800;

	/**
	 * COLUMNS times the 80-pixel block width (6 × 80 = 480) equals CAMERA_WIDTH, so the columns
	 * span the screen exactly. Every column keeps ROWS blocks, because each removed block is
	 * replaced at once.
	 */
	private static final int COLUMNS = 6;
	private static final int ROWS = 10;
	/**
	 * Value of gameRounds at which the game ends; gameRounds starts at 1 and grows by one per
	 * fully dead board, so the end dialog appears after three boards have turned entirely gray.
	 */
	private static final int GAME_ROUNDS = 4;

	/**
	 * Falling blocks have no bounce, so the stacks settle instead of jittering.
	 */
	private static final FixtureDef FIXTURE_DEF = PhysicsFactory.createFixtureDef(1, 0, 0.5f); // density, elasticity, friction

	/**
	 * Ids passed to showGameDialog to choose which dialog fragment to add.
	 */
	public static final int POST_SCORE_TO_LEADERBOARD = 10001;
	public static final int NEXT_GAME_DIALOG = 10002;

	// ===========================================================
	// Fields
	// ===========================================================

	private DatabaseHelper dbHelper = null;

	private UserInfoManager userInfoManager;

	private Scene mScene;
	private PhysicsWorld mPhysicsWorld;

	private Font mFont;

	/**
	 * One list per column, index 0 holding the earliest added block; new blocks are appended and
	 * spawned above the current last one, so list order follows spawn height, and buildClearList
	 * treats equal indices in neighbouring columns as the same row.
	 */
	private LinkedList<LinkedList<SameGameSprite>> spriteMatrix = new LinkedList<LinkedList<SameGameSprite>>();

	private BitmapTextureAtlas mBitmapTextureAtlas;
	/**
	 * Four 80x80 regions stacked vertically in the 80x320 atlas; the gray one marks dead blocks.
	 */
	private ITextureRegion blueTextureRegion;
	private ITextureRegion redTextureRegion;
	private ITextureRegion greenTextureRegion;
	private ITextureRegion grayTextureRegion;



	/**
	 * Picks block colours in addBlock and the identity value of each SameGameSprite.
	 */
	private SecureRandom srnd = new SecureRandom();
	/**
	 * Group found by buildClearList for the current tap, with the tapped block always first, which
	 * removeBlock relies on; emptied after each use and briefly reused at round end to hold the
	 * whole board.
	 */
	private LinkedList<SameGameSprite> clearList = new LinkedList<SameGameSprite>();

	/**
	 * emptyClearList switches between these two while blocks are removed and added.
	 */
	private Vector2 GRAVITY_EARTH = new Vector2(0, SensorManager.GRAVITY_EARTH);
	private Vector2 GRAVITY_NONE = new Vector2(0, 0);

	private int gameScore = 0;
	private Text gameScoreText = null;

	private int gameRounds = 1;
	private Text gameRoundsText = null;

	private Camera camera = null;

	/**
	 * Number of gray blocks on the board; when it reaches COLUMNS*ROWS every block is dead and
	 * emptyClearList starts a new round.
	 */
	private int deadBlockCount = 0;

	/**
	 * Reused for every points message, so a new tap replaces the text instead of queueing another
	 * toast.
	 */
	private Toast sameGameToast = null;

	private CessationNationRestClient restClient = null;

	/**
	 * Filled by loadHighScoresInThread and shown in the post-score dialog.
	 */
	private HighScoreListAdapter highScoreListAdapter;

	final Runnable mUpdateFacebookNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(), R.string.high_score_posted,
					Toast.LENGTH_LONG).show();
		}
	};

	// ===========================================================
	// Lifecycle
	// ===========================================================

	@Override
	public void onCreate(final Bundle pSavedInstanceState) {
		// These are set before super.onCreate starts the engine; onCreateResources later reads
		// dbHelper to choose the textures, and the adapter must exist before
		// loadHighScoresInThread's thread fills it.
		this.restClient = new CessationNationRestClient();
		this.dbHelper = new DatabaseHelper(this, "userinfo", null, DatabaseHelper.CURRENT_VERSION);
		this.highScoreListAdapter = new HighScoreListAdapter(this);

		loadHighScoresInThread();

		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Block Destroyer");
		easyTracker.send(MapBuilder.createAppView().build());

		this.userInfoManager = new UserInfoManager(this);

		super.onCreate(pSavedInstanceState);
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// Portrait only, with the 480x800 camera stretched to the screen by FillResolutionPolicy.
		final EngineOptions rval = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(), camera);
		rval.getAudioOptions().setNeedsSound(true);
		return rval;
	}

	@Override
	protected void onCreateResources() {
		// Bold default typeface at size 32, antialiased, drawn into a 256x256 font texture.
		this.mFont = FontFactory.create(this.getFontManager(), this.getTextureManager(), 256, 256, TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 32, true, -1);
		this.mFont.load();

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		this.mBitmapTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(), 80, 320, TextureOptions.BILINEAR);

		// Colour-blind mode loads patterned blocks into the same atlas slots, so color values 0, 1
		// and 2 map to the same regions either way.
		if(dbHelper.getColorBlindAccessible()) {
			blueTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "cross_block.png", 0, 0);
			redTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "star_block.png", 0, 80);
			greenTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "earth_block.png", 0, 160);
			grayTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "gray_block.png", 0, 240);
		} else {
			blueTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "blue_block.png", 0, 0);
			redTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "red_block.png", 0, 80);
			greenTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "green_block.png", 0, 160);
			grayTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBitmapTextureAtlas, this, "gray_block.png", 0, 240);
		}

		this.mBitmapTextureAtlas.load();
	}

	@Override
	protected Scene onCreateScene() {
		this.mEngine.registerUpdateHandler(new FPSLogger());

		this.mScene = new Scene();
		this.mScene.setBackground(new Background(0, 0, 0));
		// Same downward pull as GRAVITY_EARTH; the false argument turns off body sleeping.
		this.mPhysicsWorld = new PhysicsWorld(new Vector2(0, SensorManager.GRAVITY_EARTH), false);

		final VertexBufferObjectManager vertexBufferObjectManager = this.getVertexBufferObjectManager();
		// Static 2-pixel floor just below the visible area at y = 800; blocks come to rest on it.
		final Rectangle ground = new Rectangle(0, CAMERA_HEIGHT, CAMERA_WIDTH, 2, vertexBufferObjectManager);
		final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0.5f, 0.5f);
		PhysicsFactory.createBoxBody(this.mPhysicsWorld, ground, BodyDef.BodyType.StaticBody, wallFixtureDef);
		this.mScene.attachChild(ground);

		// Binds later move and up events to the block that received the down event.
		this.mScene.setTouchAreaBindingOnActionDownEnabled(true);
		this.mScene.registerUpdateHandler(this.mPhysicsWorld);

		// The last Text argument is its character capacity, 15 and 10, which later setText calls
		// must fit within.
		this.gameScoreText = new Text(20, 20, this.mFont, getString(R.string.score) + gameScore, 15, vertexBufferObjectManager);
		this.gameRoundsText = new Text(300, 20, this.mFont, getString(R.string.round) + gameRounds, 10, vertexBufferObjectManager);

		camera.setHUD(new HUD());
		camera.getHUD().attachChild(gameScoreText);
		camera.getHUD().attachChild(gameRoundsText);

		// Column lists must exist before initializeGameBoard, because addBlock indexes
		// spriteMatrix by column.
		for(int c = 0; c < COLUMNS; c++) {
			spriteMatrix.add(new LinkedList<SameGameSprite>());
		}

		initializeGameBoard();

		return this.mScene;
	}

	@Override protected void onDestroy() {
		super.onDestroy();

		this.dbHelper.close();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void initializeGameBoard() {
		// Column-major fill: each addBlock stacks the next block above the previous one in that
		// column.
		for(int c = 0; c < COLUMNS; c++) {
			for(int r = 0; r < ROWS; r++) {
				addBlock(c);
			}
		}
	}

	private SameGameSprite addBlock(int c) {
		// Left edge of the column, e.g. column 2 starts at x = 160.
		final float pX = c * 80;

		BlockInfo blockInfo = new BlockInfo();
		blockInfo.column = c;
		// 0, 1 or 2; dead blocks use 100, which never equals these.
		blockInfo.color = srnd.nextInt(3);

		ITextureRegion textureRegion;
		switch(blockInfo.color) {
		case 0: textureRegion = SameGameActivity.this.blueTextureRegion; break;
		case 1: textureRegion = SameGameActivity.this.redTextureRegion; break;
		default: textureRegion = SameGameActivity.this.greenTextureRegion; break;
		}
		// The first block of an empty column starts one block height above the screen; otherwise
		// it spawns 100 pixels above the highest block, leaving 20 pixels of air over an 80-pixel
		// block, e.g. a last block at y = -80 puts the next at -180.
		float pY = -80;

		if(!spriteMatrix.get(c).isEmpty()) {
			pY = spriteMatrix.get(c).getLast().getY() - 100;
		}

		SameGameSprite block = new SameGameSprite(pX, pY, textureRegion, getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched( TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Only the down event acts: the flood fill starts at this block's current index in
				// its column, and the group is cleared at once.
				if(pSceneTouchEvent.isActionDown()) {
					BlockInfo bi = (BlockInfo) this.getUserData();

					buildClearList(bi.column, spriteMatrix.get(bi.column).indexOf(this));
					emptyClearList();

					return true;
				}

				return false;
			}
		};
		block.setUserData(blockInfo);
		// Draws each block slightly smaller than its 80-pixel cell.
		block.setScale(0.9875f);

		final Body body = PhysicsFactory.createBoxBody(this.mPhysicsWorld, block, BodyDef.BodyType.DynamicBody, FIXTURE_DEF);
		// Fixed rotation keeps blocks upright, so columns stay aligned while they stack.
		body.setFixedRotation(true);

		this.mScene.registerTouchArea(block);
		this.mScene.attachChild(block);
		// The connector copies the body's position and rotation onto the sprite on each physics
		// step.
		this.mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(block, body, true, true));

		spriteMatrix.get(c).add(block);

		return block;
	}

	/**
	 * Like addBlock, but makes a gray block with color 100 and no touch override, so tapping it
	 * does nothing and it never matches a coloured neighbour; it spawns 160 pixels above the
	 * column's top and counts toward deadBlockCount.
	 */
	private SameGameSprite addDeadBlock(int c) {
		final float pX = c * 80;

		BlockInfo blockInfo = new BlockInfo();
		blockInfo.column = c;
		blockInfo.color = 100;

		ITextureRegion textureRegion = grayTextureRegion;
		float pY = -80;

		if(!spriteMatrix.get(c).isEmpty()) {
			pY = spriteMatrix.get(c).getLast().getY() - 160;
		}

		SameGameSprite block = new SameGameSprite(pX, pY, textureRegion, getVertexBufferObjectManager());
		block.setUserData(blockInfo);
		block.setScale(0.9875f);

		final Body body = PhysicsFactory.createBoxBody(this.mPhysicsWorld, block, BodyDef.BodyType.DynamicBody, FIXTURE_DEF);
		body.setFixedRotation(true);

		this.mScene.registerTouchArea(block);
		this.mScene.attachChild(block);
		this.mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(block, body, true, true));

		spriteMatrix.get(c).add(block);
		deadBlockCount++;

		return block;
	}

	/**
	 * Drops the block's body and touch area at once, animates it away, then removes it from its
	 * column list and appends a replacement on top, keeping the column at ROWS blocks.
	 */
	private void removeBlock(Sprite block) {
		BlockInfo bi = (BlockInfo) block.getUserData();

		this.mScene.unregisterTouchArea(block);
		final PhysicsConnector blockPhysicsConnector = this.mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(block);
		this.mPhysicsWorld.unregisterPhysicsConnector(blockPhysicsConnector);
		this.mPhysicsWorld.destroyBody(blockPhysicsConnector.getBody());
		// Shrinks from full to zero scale over half a second; the sprite stays attached until the
		// animation ends.
		block.registerEntityModifier(new ScaleModifier(0.5f, 1, 0, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) { }

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pItem) {
				// The detach is posted to the update thread instead of running inside the modifier
				// callback, which fires while the entity tree is being updated.
				SameGameActivity.this.mEngine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						pItem.detachSelf();
					}
				});
			}
		}));

		spriteMatrix.get(bi.column).remove(block);

		// the touched block is replaced by a dead block, all others by fresh ones
		if(clearList.indexOf(block) == 0) {
			// clearList is built starting from the tapped block, so index 0 is the block the
			// player touched.
			addDeadBlock(bi.column);
		} else {
			addBlock(bi.column);
		}
	}

	/**
	 * Depth-first flood fill that visits the neighbours at index - 1, in the left column, in the
	 * right column and at index + 1, adding each same-coloured block once. contains() relies on
	 * SameGameSprite.equals, and the neighbour index exists because every column keeps ROWS
	 * entries; a lone block yields a one-entry list.
	 */
	private void buildClearList(int column, int index) {
		clearList.add(spriteMatrix.get(column).get(index));

		if(index > 0) {
			if(!clearList.contains(spriteMatrix.get(column).get(index - 1)) && checkAdjacentColor(spriteMatrix.get(column).get(index), spriteMatrix.get(column).get(index - 1))) {
				buildClearList(column, index - 1);
			}
		}
		if(column > 0) {
			if(!clearList.contains(spriteMatrix.get(column - 1).get(index)) && checkAdjacentColor(spriteMatrix.get(column).get(index), spriteMatrix.get(column - 1).get(index))) {
				buildClearList(column - 1, index);
			}
		}
		if(column < (COLUMNS - 1)) {
			if(!clearList.contains(spriteMatrix.get(column + 1).get(index)) && checkAdjacentColor(spriteMatrix.get(column).get(index), spriteMatrix.get(column + 1).get(index))) {
				buildClearList(column + 1, index);
			}
		}
		if(index < spriteMatrix.get(column).size() - 1) {
			if(!clearList.contains(spriteMatrix.get(column).get(index + 1)) && checkAdjacentColor(spriteMatrix.get(column).get(index), spriteMatrix.get(column).get(index + 1))) {
				buildClearList(column, index + 1);
			}
		}
	}

	private void emptyClearList() {
		// A group of n blocks scores n*n - 3n + 4: one or two blocks give 2, three give 4, five
		// give 14, so larger groups pay off quadratically.
		final int value = (clearList.size() * clearList.size()) - (clearList.size() * 3) + 4;

		gameScore += value;

		// The toast is created and shown on the UI thread through runOnUiThread.
		SameGameActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(sameGameToast == null) {
					sameGameToast = Toast.makeText(getBaseContext(), "", Toast.LENGTH_SHORT);
				}
				sameGameToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 100);
				sameGameToast.setText(String.format("%1$s %2$s", value, getResources().getString(R.string.points_exclamation)));
				sameGameToast.show();
			}
		});

		// Gravity is off while the group is removed and replacements are spawned, and restored
		// right after.
		mPhysicsWorld.setGravity(GRAVITY_NONE);

		for(Sprite sprite: clearList) {
			removeBlock(sprite);
		}
		clearList.clear();

		mPhysicsWorld.setGravity(GRAVITY_EARTH);

		// Every cell is gray: the whole board is cleared and rebuilt, and the round counter
		// advances.
		if(deadBlockCount == (COLUMNS * ROWS)) {
			clearList.clear();

			// All blocks are first copied into clearList, because removing entries from
			// spriteMatrix while iterating over it would throw a ConcurrentModificationException.
			for(LinkedList<SameGameSprite> list: spriteMatrix) {
				clearList.addAll(list);
			}

			for(SameGameSprite sprite: clearList) {
				BlockInfo bi = (BlockInfo) sprite.getUserData();

				final PhysicsConnector blockPhysicsConnector = this.mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(sprite);
				this.mPhysicsWorld.unregisterPhysicsConnector(blockPhysicsConnector);
				this.mPhysicsWorld.destroyBody(blockPhysicsConnector.getBody());
				this.mScene.unregisterTouchArea(sprite);
				// Unlike removeBlock, each block is detached at once with no shrink animation and
				// no replacement; the board is refilled in bulk below.
				this.mScene.detachChild(sprite);

				spriteMatrix.get(bi.column).remove(sprite);
			}

			clearList.clear();

			for(int c = 0; c < COLUMNS; c++) {
				for(int r=0; r < ROWS; r++) {
					addBlock(c);
				}
			}
			// Requests a collection after sixty sprites and bodies are dropped; the VM may ignore
			// it.
			System.gc(); // hint hint

			deadBlockCount = 0;
			gameRounds++;
		}

		// HUD texts are updated on the engine's update thread.
		SameGameActivity.this.mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				gameScoreText.setText(SameGameActivity.this.getString(R.string.score) + gameScore);
				gameRoundsText.setText(SameGameActivity.this.getString(R.string.round) + gameRounds);
			}
		});

		// Checked after every clear that leaves gameRounds at GAME_ROUNDS; the board has already
		// been refilled above, and the craving count is stored before the post-score dialog opens
		// on the UI thread.
		if(gameRounds == GAME_ROUNDS) {
			dbHelper.incrementCravingCount();

			SameGameActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showGameDialog(POST_SCORE_TO_LEADERBOARD);
				}
			});
		}
	}

	/**
	 * Blocks match when their BlockInfo colors are equal; gray blocks share color 100 with each
	 * other but never with a coloured block.
	 */
	private boolean checkAdjacentColor(Sprite block, Sprite neighbor) {
		BlockInfo blockInfo = (BlockInfo) block.getUserData();
		BlockInfo neighborInfo = (BlockInfo) neighbor.getUserData();

		return neighborInfo.color == blockInfo.color;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	private class BlockInfo {
		/**
		 * Column index into spriteMatrix and colour code (0 to 2, or 100 for dead), stored as each
		 * sprite's user data.
		 */
		public int column = 0;
		public int color = 0;
	}

	private class SameGameSprite extends Sprite {
		/**
		 * Random per-sprite identity used by both hashCode and equals, so LinkedList contains,
		 * indexOf and remove compare sprites by this value.
		 */
		private int randomHashCode = srnd.nextInt();

		public SameGameSprite(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
			super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		}

		@Override
		public int hashCode() {
			return this.randomHashCode;
		}

		@Override
		public boolean equals(Object o) {
			boolean rval = false;

			if(o instanceof SameGameSprite) {
				SameGameSprite sgp = (SameGameSprite) o;

				if(this.randomHashCode == sgp.randomHashCode) {
					rval = true;
				}
			}

			return rval;
		}
	}

	public static class PostScoreToLeaderBoardDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstance) {
			final SameGameActivity activity = (SameGameActivity) getActivity();
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			// The title shows the final score, the list shows the loaded high scores, and the name
			// field starts with the stored player name.
			alert.setTitle(String.format(getString(R.string.you_beat_your_craving_and_scored), activity.gameScore));

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout highScoreLayout = (RelativeLayout) inflater.inflate(R.layout.high_score_layout, null);
			alert.setView(highScoreLayout);

			ListView highScoreListView = (ListView) highScoreLayout.findViewById(R.id.highScoreListView);
			highScoreListView.setAdapter(activity.highScoreListAdapter);
			final EditText playerName = (EditText) highScoreLayout.findViewById(R.id.playerName);
			playerName.setText(activity.userInfoManager.getPlayerName());

			alert.setPositiveButton(R.string.post_score, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Toast.makeText(PostScoreToLeaderBoardDialog.this.getActivity().getBaseContext(),
							R.string.high_score_posted, Toast.LENGTH_LONG).show();

					String playerId = activity.userInfoManager.getUserId();
					String playerNameString = activity.userInfoManager.getPlayerName();
					// An edited name is stored before posting, so later dialogs start with it.
					if(!playerName.getText().toString().equals(activity.userInfoManager.getPlayerName())) {
						playerNameString =
								playerName.getText().toString();

						activity.userInfoManager.setPlayerName(playerNameString);
					}

					// The post runs on an AsyncTask thread with the player id and name, reading
					// gameScore when it runs; the next-game dialog opens at once without waiting.
					PostScoreInBackground postScoreInBackground = activity.new PostScoreInBackground();
					postScoreInBackground.execute(new String[] { playerId, playerNameString });

					activity.showGameDialog(NEXT_GAME_DIALOG);
				}
			});
			alert.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					activity.showGameDialog(NEXT_GAME_DIALOG);
				}
			});

			return alert.create();
		}
	}

	public static class NextGameDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstance) {
			final SameGameActivity activity = (SameGameActivity) getActivity();
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			alert.setTitle(R.string.play_again);

			alert.setNeutralButton(R.string.play_again_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Only the counters are reset: the board was already rebuilt when the last
					// round ended, so play continues on it.
					activity.gameScore = 0;
					activity.gameRounds = 1;
					activity.deadBlockCount = 0;

					// The HUD text is set from the UI thread, and high scores are fetched again so
					// the next end dialog shows current data.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.loadHighScoresInThread();

							activity.gameScoreText.setText(NextGameDialog.this.getString(R.string.score) + activity.gameScore);
							activity.gameRoundsText.setText(NextGameDialog.this.getString(R.string.round) + activity.gameRounds);
						}
					});
				}
			});
			alert.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					activity.finish();
				}
			});

			return alert.create();
		}
	}

	private class PostScoreInBackground extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Sends the id (params[0]) and name (params[1]) with the activity's current gameScore;
			// the response is not used.
			SameGameActivity.this.restClient.postScoreToDomain(CessationNationRestClient.HIGH_BLOCK_DESTROYER_SCORE_URL, params[0], params[1], gameScore);

			return null;
		}
	}

	/**
	 * Adds the chosen dialog fragment and puts it on the back stack under its tag; any other id
	 * shows nothing.
	 */
	private void showGameDialog(int dialog) {
		if(dialog == POST_SCORE_TO_LEADERBOARD) {
			DialogFragment postScoreDialog = new PostScoreToLeaderBoardDialog();

			getFragmentManager().beginTransaction().add(postScoreDialog, "posthighscore").addToBackStack("posthighscore").commit();
		}
		if(dialog == NEXT_GAME_DIALOG) {
			DialogFragment nextGameDialog = new NextGameDialog();

			getFragmentManager().beginTransaction().add(nextGameDialog, "nextgame").addToBackStack("nextgame").commit();
		}
	}

	/**
	 * Loads high scores from the rest service asynchronously and into
	 * the instance object.
	 *
	 */
	private void loadHighScoresInThread() {
        // The network fetch runs on a plain thread. The adapter is cleared, then filled from the
        // data array, each entry needing PLAYER_ID, PLAYER_NAME and SCORE strings; any failure,
        // such as a network or parse error, is only logged, leaving the adapter empty or partly
        // filled.
        Thread t = new Thread() {
            @Override
            public void run() {
            	String jsonResponse;
				try {
					jsonResponse = SameGameActivity.this.restClient.getJsonFromUrl(CessationNationRestClient.HIGH_BLOCK_DESTROYER_SCORE_URL);
					JSONObject json = new JSONObject(jsonResponse);

					SameGameActivity.this.highScoreListAdapter.removeAllItems();
					JSONArray data = json.getJSONArray("data");
					for(int i = 0; i < data.length(); i++) {
						JSONObject d = data.getJSONObject(i);

						HighScoreItem item = new HighScoreItem();
						item.playerId = d.getString("PLAYER_ID");
						item.playerName = d.getString("PLAYER_NAME");
						item.score = d.getString("SCORE");

						SameGameActivity.this.highScoreListAdapter.addItem(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        };
        t.start();
	}
}
