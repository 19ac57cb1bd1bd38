/*
 * Describes a slice game element: orientation, model, score and chronometer strings, a list of
 * images, a list of game settings with a default index, and lose, did-save-score and finished
 * action lists. Integer and string codes are mapped to enums by setOrientationIndex, setGameType
 * and setSizeMode. The add methods append to lists created at construction, and the getters return
 * those same lists.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

public class LESliceDescription extends LayoutElementDescription {
	
	private static final long serialVersionUID = 1L;
	
	private SliceOrientation _orientation;
	
	private String _model;
	
	private String _score;
	
	private String _chronometer;
	
	private List<FileSource> _images = new ArrayList<FileSource>();
	
	private List<SliceGameSettings> _gameSettings = new ArrayList<SliceGameSettings>();
	
	private int _defaultSettingsIndex;
	
	/**
	 * Package-private, so other classes in this package can read or replace these three action
	 * lists directly as well as through the add and get methods.
	 */
	List<AveActionDescription> _loseActions = new ArrayList<AveActionDescription>();
	
	List<AveActionDescription> _didSaveScoreActions = new ArrayList<AveActionDescription>();
	
	List<AveActionDescription> _finishedActions = new ArrayList<AveActionDescription>();
	
	public LESliceDescription() {
	}
	
	/**
	 * Maps an integer code: 1 gives VERTICAL_SLICE, and every other value, including 0 or -1,
	 * gives HORIZONTAL_SLICE.
	 */
	public void setOrientationIndex(int index) {
		switch (index) {
			case 1:
				setOrientation(SliceOrientation.VERTICAL_SLICE);
				break;
			
			default:
				setOrientation(SliceOrientation.HORIZONTAL_SLICE);
				break;
		}
	}
	
	public void setOrientation(SliceOrientation orientation) {
		_orientation = orientation;
	}
	
	public void setScore(String score) {
		_score = score;
	}
	
	/**
	 * Each add method appends, so repeated calls accumulate; nothing removes duplicates.
	 */
	public void addDidSaveScoreActions(List<AveActionDescription> actions) {
		_didSaveScoreActions.addAll(actions);
	}
	
	public void addFinishedActions(List<AveActionDescription> actions) {
		_finishedActions.addAll(actions);
	}
	
	public void addLoseActions(List<AveActionDescription> actions) {
		_loseActions.addAll(actions);
	}
	
	public String getChronometer() {
		return _chronometer;
	}
	
	public int getDefaultSettingsIndex() {
		return _defaultSettingsIndex;
	}
	
	public List<AveActionDescription> getDidSaveScoreActions() {
		return _didSaveScoreActions;
	}
	
	public List<AveActionDescription> getFinishedActions() {
		return _finishedActions;
	}
	
	/**
	 * Returns the live list, so changes made by callers are seen by this description.
	 */
	public List<SliceGameSettings> getGameSettings() {
		return _gameSettings;
	}
	
	public List<FileSource> getImages() {
		return _images;
	}
	
	public List<AveActionDescription> getLoseActions() {
		return _loseActions;
	}
	
	public String getModel() {
		return _model;
	}
	
	public SliceOrientation getOrientation() {
		return _orientation;
	}
	
	public String getScore() {
		return _score;
	}
	
	public void setChronometer(String chronometer) {
		this._chronometer = chronometer;
	}
	
	public void setDefaultSettingsIndex(int defaultSettingsIndex) {
		this._defaultSettingsIndex = defaultSettingsIndex;
	}
	
	public void addGameSettings(List<SliceGameSettings> gameSettings) {
		this._gameSettings.addAll(gameSettings);
	}
	
	public void addImages(List<FileSource> images) {
		this._images.addAll(images);
	}

	public void setModel(String model) {
		this._model = model;
	}
	
 	public enum SliceOrientation {
		VERTICAL_SLICE, HORIZONTAL_SLICE;
		
		/**
		 * isVertical and isHorizontal are exact opposites, since the enum has just these two
		 * values.
		 */
		public boolean isVertical() {
			return equals(VERTICAL_SLICE);
		}

		public boolean isHorizontal() {
			return equals(HORIZONTAL_SLICE);
		}
	}
	

	/**
	 * Non-static inner class: each settings object needs an enclosing LESliceDescription instance
	 * to be created, e.g. description.new SliceGameSettings().
	 */
	public class SliceGameSettings {
		
		private String name;
		private SizeMode sizeMode;
		private int seed;
		private GameType gameType;
		private float ratio;
		private int width, height;
		private int minValue, maxValue;
		private float scale;
		private boolean enabled;

		public SliceGameSettings() {
		}
		
		public void setName(String s) {
			name = s;
		}
		
		/**
		 * Type must be non-null; only the exact string "local.gameSettingsSurvival" gives
		 * SLICE_SURVIVAL, anything else, including differently cased text, gives SLICE_SIMPLE.
		 */
		public void setGameType(String type) {
			gameType = type.equals("local.gameSettingsSurvival") ? GameType.SLICE_SURVIVAL : GameType.SLICE_SIMPLE;
		}
		
		/**
		 * 0 maps to RANDOM_SIZE, 1 to FIXED_SIZE, and any other value, such as 2 or -1, to
		 * PUZZLE_MODE.
		 */
		public void setSizeMode(int i) {
			sizeMode = (i == 0) ? SizeMode.RANDOM_SIZE : ((i == 1) ? SizeMode.FIXED_SIZE : SizeMode.PUZZLE_MODE);
		}
		
		public void setSeed(int i) {
			seed = i;
		}
		
		public void setWidth(int i) {
			width = i;
		}
		
		public void setHeight(int i) {
			height = i;
		}
		
		public void setMinValue(int i) {
			minValue = i;
		}
		
		public void setMaxValue(int i) {
			maxValue = i;
		}
		
		public void setRatio(float f) {
			ratio = f;
		}
		
		public void setScale(float  f) {
			scale = f;
		}
		
		public GameType getGameType() {
			return gameType;
		}
		
		public int getMinValue() {
			return minValue;
		}
		
		public int getSeed() {
			return seed;
		}
		
		public int getWidth() {
			return width;
		}
		
		public int getHeight() {
			return height;
		}
		
		public float getRatio() {
			return ratio;
		}
		
		public SizeMode getSizeMode() {
			return sizeMode;
		}
		
		public int getMaxValue() {
			return maxValue;
		}
		
		public float getScale() {
			return scale;
		}
		
		public boolean isEnabled() {
			return enabled;
		}
	}
	
	public enum SizeMode {
		RANDOM_SIZE,
		FIXED_SIZE,
		PUZZLE_MODE;
		
		/**
		 * Only PUZZLE_MODE answers true; RANDOM_SIZE and FIXED_SIZE both answer false.
		 */
		public boolean isPuzzleMode() {
			return equals(PUZZLE_MODE);
		}
	}

	public enum GameType {
		SLICE_SIMPLE, SLICE_SURVIVAL;
		
		public boolean isSurvival() {
			return equals(SLICE_SURVIVAL);
		}
	}
}
