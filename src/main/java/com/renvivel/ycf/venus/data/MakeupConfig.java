/*
 * Models one makeup edit as a set of nullable SKU slots, nine float adjustments that start at -1,
 * two Booleans that start null, and level, label and flag fields. Sku2 is the base record: source
 * metadata, pattern, palette and style ids, a strength, and a list of TintColor variants copied on
 * construction. Subclasses add per-product data such as transforms for accessories or extra
 * strengths, and most override isValid to check only the ids they need against FuncamDataStore.
 * The copy constructor rebuilds each slot through a matching copy constructor. Some setters store
 * a copy of their argument, while others keep the caller's reference.
 */
package com.renvivel.ycf.venus.data;

import com.torletro.youcammakeup.jniproxy.UIHairDyeMode;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.renvivel.ycf.clflurry.YMKFeatures;
import com.renvivel.ycf.database.typemetadata.PresetSource;
import com.renvivel.ycf.funcamdatabase.FuncamDataStore;
import com.renvivel.ycf.funcamdatabase.UIDataType.Mask;
import com.renvivel.ycf.funcamdatabase.UIDataType.TintColor;
import com.renvivel.ycf.kernelctrl.sku.SkuHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the makeup settings of an edit: the SKUs per slot, the adjustment
 * values and the accessory placements.
 */
public final class MakeupConfig {

	public static class Sku2 {

        /**
         * Starts from the default preset source, with every id null and strength -1; variants
         * stays empty.
         */
        public Sku2() {
            this.metadata = SkuHelper.DEFAULT_SOURCE;
            patternId = null;
            paletteId = null;
            styleId = null;
            strength = -1;
        }

        /**
         * Returns in only when it is non-null and its own isValid passes, which may be an
         * override. The type parameter lets callers keep the subclass type, as getProductSku does.
         */
        public static <T extends Sku2> T validOrNull(T in) {
            return in == null || !in.isValid()? null: in;
        }

		/**
		 * Sets metadata through the single-argument constructor, then copies each color. colors
		 * must not be null because the loop iterates it directly; an empty iterable leaves
		 * variants empty.
		 */
		public Sku2(PresetSource metadata,
                       String patternId,
					   String paletteId,
                       String styleId,
					   Iterable<TintColor> colors,
					   float strength) {
			this(metadata);
			this.patternId = patternId;
			this.paletteId = paletteId;
            this.styleId = styleId;
			this.strength = strength;

			for(TintColor color : colors) {
				variants.add(new TintColor(color));
			}
		}
		
		/**
		 * Leaves paletteId and styleId null, so the base isValid is false for SKUs built here;
		 * BasicSku and AccessorySku override isValid and need no palette. A null color leaves
		 * variants empty.
		 */
		public Sku2(PresetSource metadata, String patternId,
				       TintColor color, float strength) {
			this(metadata);
			this.patternId = patternId;
			this.strength = strength;
			if (color != null) {
				variants.add(new TintColor(color));
			}
		}

		/**
		 * Sets only metadata; the ids stay null and strength stays -1 from its field initializer.
		 */
		public Sku2(PresetSource metadata) {
            this.metadata = metadata;
		}

		/**
		 * Accepts null, giving null metadata (not the default source), null ids, strength -1 and
		 * no variants. Otherwise each variant is rebuilt with new TintColor rather than put into
		 * the list as the same reference.
		 */
		public Sku2(Sku2 other) {
            this.metadata = other == null? null: other.getMetadata();
            this.patternId = other == null? null: other.getPatternId();
            this.paletteId = other == null? null: other.getPaletteId();
            this.styleId = other == null? null: other.getStyleId();
            this.strength = other == null? -1: other.getStrength();

            if (other != null)
            {
                for(TintColor c : other.variants)
                    variants.add(new TintColor(c));
            }
		}

        /**
         * Valid only when both ids are non-null and known to FuncamDataStore. The single & runs
         * the palette lookup even after the pattern check fails, while the && inside each operand
         * keeps a null id from being looked up.
         */
        public boolean isValid() {
            return  (patternId != null &&
                    FuncamDataStore.hasPattern(patternId)) &
                    (paletteId != null && FuncamDataStore.hasPalette(paletteId));
        }

        /**
         * Returns null rather than throwing when there are no variants.
         */
        public TintColor getFirstVariant() {
            return !variants.isEmpty()? variants.get(0): null;
        }

        /**
         * Returns the live list, so adding or removing entries changes this SKU directly.
         */
        public List<TintColor> getVariants() {
            return variants;
        }

		public String getPatternId() {
			return patternId;
		}

		public String getPaletteId() {
			return paletteId;
		}

        public String getStyleId() {
            return styleId;
        }

		public PresetSource getMetadata() {
			return metadata;
		}

		public float getStrength() {
			return strength;
		}

        public void setStrength(float strength) {
            this.strength = strength;
        }

        @Override
        public String toString() {
            // A null metadata prints a marker instead of throwing.
            String s = "Sku guid=" + (metadata == null? "NULL metadata": String.valueOf(metadata.getGuid()));
            s += ", getStyleID=" + getStyleId();
            s += ", getPatternID=" + getPatternId();
            s += ", getPaletteID=" + getPaletteId();
            s += ", getStrength=" + getStrength();
            s += ", getColors=" + getVariants();
            return s;
        }

        /**
         * Final and assigned only in constructors, so a SKU's source cannot change after creation.
         */
        private final PresetSource metadata;

		private String patternId;

		private String paletteId;

        private String styleId;

		private final List<TintColor> variants = new ArrayList<TintColor>();

		private float strength = -1F;

	}

	/**
	 * Texture-slot SKU whose validity depends only on its palette id; the pattern is not
	 * consulted.
	 */
	public static class TextureSku extends Sku2 {

		/**
		 * Copies only the base Sku2 fields of any SKU type, so extra subclass data in other is
		 * dropped.
		 */
		public TextureSku(Sku2 other) {
			super(other);
		}

        @Override
        public boolean isValid() {
            return FuncamDataStore.hasPalette(getPaletteId());
        }
    }

	/**
	 * Hair dye SKU that keeps its own dyeStrength beside the base strength.
	 */
	public static class HairDyeSku extends Sku2 {

        private float dyeStrength = -1;

        /**
         * Base fields come from sku, while dyeStrength comes from the strength argument rather
         * than from sku.getStrength().
         */
        public HairDyeSku(Sku2 sku, float strength) {
            super(sku);
            UIHairDyeMode hairDyeMode = UIHairDyeMode.HAIR_DYE_GENERIC_MODE;
            this.dyeStrength = strength;
        }

        public HairDyeSku(HairDyeSku other) {
            super(other);
            UIHairDyeMode hairDyeMode = UIHairDyeMode.HAIR_DYE_GENERIC_MODE;
            // A null other gives -1, matching the field initializer.
            this.dyeStrength = other != null? other.getDyeStrength(): -1;
        }

        public float getDyeStrength() {
            return this.dyeStrength;
        }
	}

	/**
	 * Keeps an ordered list of color ids and a map from id to color. Its isValid checks those ids,
	 * not the base pattern and palette.
	 */
	public static class MultiColorSku extends Sku2 {

		private final List<String> colorIds = new ArrayList<String>();

		private final Map<String, TintColor> colorsById = new HashMap<String, TintColor>();

		public MultiColorSku() { }

		/**
		 * Base fields come from the no-argument Sku2 constructor, not from other; only the ids and
		 * the map are taken over. putAll copies map entries, so the TintColor objects are shared
		 * with other, unlike addColor, which stores a copy.
		 */
		public MultiColorSku(MultiColorSku other) {
			this();
			if (other != null) {
				this.colorIds.addAll(other.colorIds);
				this.colorsById.putAll(other.colorsById);
			}
		}

        @Override
        public boolean isValid() {
            // Each id is checked with hasPattern, and the first unknown id makes the whole SKU
            // invalid.
            for(String color : colorIds)
            {
                if (!FuncamDataStore.hasPattern(color))
                    return false;
            }

            // An empty color list is not valid.
            return !colorIds.isEmpty();
        }

		/**
		 * Adding an id twice lists it twice, while the map keeps only the latest color. For
		 * example, addColor("a", red) then addColor("a", blue) leaves ids [a, a], and
		 * getColor("a") returns the copy of blue.
		 */
		public void addColor(String id, TintColor color) {
			colorIds.add(id);
			colorsById.put(id, new TintColor(color));
		}

		/**
		 * Returns null for an id that was never added.
		 */
		public TintColor getColor(String id) {
			return colorsById.get(id);
		}

		public List<String> getColorIds() {
			// Returns a fresh list, so callers cannot change the stored order through it.
			return new ArrayList<String> (colorIds);
		}
	}

	/**
	 * SKU carrying an integer size value next to the base strength.
	 */
	public static class SizeSku extends Sku2 {

		public SizeSku(SizeSku other) {
			super(other);
			// A null other gives sizeStrength -1.
			this.sizeStrength = other != null? other.getSizeStrength(): -1;
		}

        public SizeSku(PresetSource metadata,
                       String patternId,
                       String paletteId,
                       List<TintColor> colors,
                       float strength,
                       int size) {
            // Passes a null style id; the base constructor copies each color.
            super(metadata, patternId, paletteId, null, colors, strength);
            this.sizeStrength = size;
        }

		public int getSizeStrength() {
            return sizeStrength;
		}

        @Override
        public String toString() {
            String s = super.toString();
            s += ", getSizeStrength=" + getSizeStrength();
            return s;
        }

		private int sizeStrength;
	}

	/**
	 * SKU carrying a float strengthValue in addition to the base strength.
	 */
	public static class StrengthSku extends Sku2 {

		public StrengthSku(StrengthSku other) {
			// Rebuilds the base part from other's getters. Passing other's live variant list does
			// not share it, because the base constructor copies each color. With a null other this
			// gives null metadata, an empty color list and strength -1.
			super(
                    other == null? null: other.getMetadata(),
					other == null? null: other.getPatternId(),
					other == null? null: other.getPaletteId(),
                    other == null? null: other.getStyleId(),
					other == null? new ArrayList<TintColor>(): other.getVariants(),
					other == null? -1: other.getStrength());
			// With a null other, strengthValue keeps its initializer value of -1, since field
			// initializers run after super() and before this check.
			if (other != null) {
				this.strengthValue = other.getStrengthValue();
			}
		}

		public StrengthSku(PresetSource metadata,
                           String patternId,
                           String paletteId,
                           List<TintColor> colors,
                           float strength,
                           float strengthValue) {

            // The style id is null for SKUs built here.
            super(metadata, patternId, paletteId, null, colors, strength);
            this.strengthValue = strengthValue;
		}
		
		public float getStrengthValue() {
			return strengthValue;
		}
		
		public void setStrengthValue(float strengthValue) {
			this.strengthValue = strengthValue;
		}

		private float strengthValue = -1;
	}

    /**
     * SKU that is valid whenever its pattern is known; no palette is required.
     */
    public static class BasicSku extends Sku2 {

        public BasicSku(BasicSku other) {
            super(other);
        }

        public BasicSku(String patternId,
                        float strength,
                        TintColor color)
        {
            // Always uses the default preset source, and the palette id stays null.
            super(SkuHelper.DEFAULT_SOURCE,
                  patternId,
                  color,
                  strength);
        }

        @Override
        public boolean isValid() {
            return FuncamDataStore.hasPattern(getPatternId());
        }
    }

	public static class AccessorySku extends Sku2 {

        AccessorySku(
				      YMKFeatures.EventFeature feature,
                      PresetSource metadata,
					  String patternId,
                      Mask mask)
    {
        // Palette stays null and strength is 0. The mask is kept as the given reference, and stays
        // null when none is passed.
        super(metadata, patternId, null, 0);
        if (mask != null)
            this.mask = mask;
    }

    @Override
    public boolean isValid() {
        // The pattern id must be non-null, a known pattern and a known accessory pattern. With the
        // single &, hasAccessoryPattern is called even when the first operand is false.
        return (getPatternId() != null &&
               FuncamDataStore.hasPattern(getPatternId())) &
               FuncamDataStore.hasAccessoryPattern(getPatternId());
    }

    public final Mask getMask() {
        return mask;
    }

    private Mask mask;
}

	public static class EyewearSku extends AccessorySku {

		/**
		 * other must not be null, since its getters are called in the super arguments. The frame
		 * is copied, while the mask is passed on as the same object.
		 */
		public EyewearSku(EyewearSku other) {
			super(YMKFeatures.EventFeature.EyeWear,
                  other.getMetadata(),
				  other.getPatternId(),
                  other.getMask());

			this.frame = other.getFrame() == null ? null :
						 new UITransform(other.getFrame());
			this.tinted = other.getTinted();
		}

        /**
         * The mask starts null; the frame is copied when given and left null otherwise.
         */
        public EyewearSku(PresetSource metadata,
                          String patternId,
                          UITransform frame,
                          boolean tinted)
        {
            super(YMKFeatures.EventFeature.EyeWear,
                  metadata,
                  patternId,
                  null);

            this.frame = frame != null ? new UITransform(frame) : null;
            this.tinted = tinted;
        }

		public UITransform getFrame() {
			return frame;
		}
		
		public boolean getTinted() {
			return tinted;
		}

		private UITransform frame;

		private boolean tinted;
	}

    public static class ProductSku extends Sku2 {

        /**
         * A null other yields null model data, false flags, and the limit 40 also used by the full
         * constructor.
         */
        public ProductSku(ProductSku other) {
			super(other);
			this.modelName = other == null? null : other.getModelName();
            this.model = other != null && other.getModel() != null ?
                         new UITransform(other.getModel()) : null;
            this.flagged = other != null && other.getFlagged();
            this.enabled = other != null && other.getEnabled();
            this.limit = other != null? other.getLimit(): 40;
            this.dirty = other != null && other.getDirty();
		}

		public ProductSku(PresetSource metadata,
                          String patternId,
                          String paletteId,
                          List<TintColor> colors,
                          float strength,
                          String modelName,
                          UITransform model,
                          boolean enabled,
                          boolean dirty)
        {
            // flagged starts false and limit starts at 40 here, and no setter in this class
            // changes either.
            super(metadata, patternId, paletteId, null, colors, strength);
            this.modelName = modelName;
            this.model = model != null ? new UITransform(model) : null;
            this.flagged = false;
            this.enabled = enabled;
            this.limit = 40;
            this.dirty = dirty;
		}
		
		public int getLimit() {
			return limit;
		}

		public String getModelName() {
			return modelName;
		}
		
		public UITransform getModel() {
			return model;
		}
		
		public boolean getFlagged() {
			return flagged;
		}

        public boolean getEnabled() {
            return enabled;
        }

        public boolean getDirty() {
            return dirty;
        }

		private String modelName;
		private UITransform model;
		private boolean flagged;
		private boolean enabled;
		private int limit;

        private boolean dirty;
	}

    public static class EarringSku extends AccessorySku {

        /**
         * other must not be null, because its getters are called in the super arguments. Both ear
         * transforms are copied, and the mask reference is reused.
         */
        public EarringSku(EarringSku other) {
			super(YMKFeatures.EventFeature.Earrings,
                  other.getMetadata(),
				  other.getPatternId(),
                  other.getMask());

			this.leftEar = other == null || other.getLeftEar() == null ?
						   null :
						   new UITransform(other.getLeftEar());

			this.rightEar = other == null || other.getRightEar() == null ?
						   null :
						   new UITransform(other.getRightEar());

			this.mirrorLeft = other == null? false: other.getMirrorLeft();
			this.mirrorRight = other == null? false: other.getMirrorRight();
			this.showLeft = other == null? false: other.getShowLeft();
			this.showRight = other == null? false: other.getShowRight();
        }

        /**
         * Passes a null mask. Ear transforms are copied when given, and the four flags are stored
         * as passed.
         */
        public EarringSku(
                          PresetSource metadata,
                          String patternId,
                          UITransform leftEar,
                          UITransform rightEar,
                          boolean mirrorLeft,
                          boolean mirrorRight,
                          boolean showLeft,
                          boolean showRight)
        {
            super(YMKFeatures.EventFeature.Earrings,
                  metadata,
                  patternId,
                  null);
            this.leftEar = leftEar != null ? new UITransform(leftEar) : null;
            this.rightEar = rightEar != null ? new UITransform(rightEar) : null;
            this.mirrorLeft = mirrorLeft;
            this.mirrorRight = mirrorRight;
            this.showLeft = showLeft;
            this.showRight = showRight;
        }

        public boolean getShowLeft() {
            return showLeft;
        }

        public boolean getShowRight() {
            return showRight;
        }

        public boolean getMirrorLeft() {
            return mirrorLeft;
        }

        public boolean getMirrorRight() {
            return mirrorRight;
        }

        public UITransform getLeftEar() {
            return leftEar;
        }

        public UITransform getRightEar() {
            return rightEar;
        }

        private UITransform leftEar;

        private UITransform rightEar;

        private boolean mirrorLeft;

        private boolean mirrorRight;

        private boolean showLeft = true;

        private boolean showRight = true;
    }

    public static class NecklaceSku extends AccessorySku {

        /**
         * other must not be null. The pendant transform is copied, and front is taken as is.
         */
        public NecklaceSku(NecklaceSku other) {
			super(YMKFeatures.EventFeature.Necklace,
                  other.getMetadata(),
                  other.getPatternId(),
                  other.getMask());

			this.pendant = other.getPendant() == null ? null :
						   new UITransform(other.getPendant());
			this.front = other.getFront();
        }

        /**
         * The necklaceHeight transform is copied into pendant, and a null one leaves pendant null.
         */
        public NecklaceSku(PresetSource metadata,
                           String patternId,
                           UITransform necklaceHeight,
                           boolean front)
        {
            super(YMKFeatures.EventFeature.Necklace,
                  metadata,
                  patternId,
                  null);
            this.pendant = necklaceHeight != null ?
				           new UITransform(necklaceHeight) :
						   null;
			this.front = front;
        }

        public boolean getFront() {
            return front;
        }
        public UITransform getPendant() {
            return pendant;
        }

        private boolean front;
        private UITransform pendant;
    }

	public static class HairBandSku extends AccessorySku {

        /**
         * other must not be null. The band transform is copied, and tied is taken as is.
         */
        public HairBandSku(HairBandSku other) {
			super(YMKFeatures.EventFeature.HairBand,
                  other.getMetadata(),
				  other.getPatternId(),
                  other.getMask());
			this.band = other.getBand() == null ? null :
					    new UITransform(other.getBand());

			this.tied = other.getTied();
        }

        public HairBandSku(PresetSource metadata,
                           String patternId,
                           UITransform band,
                           boolean tied)
        {
            super(YMKFeatures.EventFeature.HairBand,
                  metadata,
                  patternId,
                  null);

			this.band = band != null ? new UITransform(band) : null;
			this.tied = tied;
        }

        public boolean getTied() {
            return tied;
        }

        public UITransform getBand() {
            return band;
        }

        private UITransform band;
        private boolean tied;
    }

    /**
     * Second multi-color slot, copied like multiColor by the copy constructor and otherwise only
     * stored and returned.
     */
    private MultiColorSku fallbackMultiColor;

    private Sku2 basicSku;
    private StrengthSku strengthSku;
    private SizeSku sizeSku;
    private Sku2 lipSku;
    private Sku2 blushSku;
    private Sku2 eyeSku;
    private Sku2 browSku;
    /**
     * Returned by getCurrentSku, and rebuilt as a TextureSku both on copy and in setTextureSku.
     */
    private Sku2 textureSku;
    private ProductSku productSku;

    private ShadeSku shadeSku;
	private HairDyeSku hairDye;

    private MultiColorSku multiColor;

    /**
     * All nine adjustments start at -1 in the constructor and are copied one to one.
     */
    private float gloss;
    private float shimmer;
    private float lightness;
    private float saturation;
    private float opacity;
    private float sharpness;
    private float contrast;
    private float warmth;
    private float hue;

    /**
     * Boxed, so null is a third state beside true and false; both start null.
     */
    private Boolean enhanced;
    private Boolean smoothed;

    private EyewearSku eyewear;
	private HairBandSku hairBand;
    private NecklaceSku necklace;
    private EarringSku earring;

    private BasicSku singleColorSku;

    /**
     * Defaults to 80; setLevel accepts any int without a range check.
     */
    private int level = 80;

    private boolean locked;

    private boolean hidden;

    /** Whether the user changed this config; a look's own defaults are marked unmodified. */
    private boolean modified;

    /**
     * This initializer does not last, because the constructor calls setLabel(null), so a new
     * config has a null label.
     */
    private String label = "";

    public String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public void setLevel(int l) {
        this.level = l;
    }

    public float getShimmer() {
        return shimmer;
    }

    public float getGloss() {
        return gloss;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setLightness(float lightness) {
        this.lightness = lightness;
    }

    public float getContrast() {
        return contrast;
    }

    public float getLightness() {
        return lightness;
    }

    public float getOpacity() {
        return opacity;
    }

    public float getSharpness() {
        return sharpness;
    }

    public float getHue() {
        return hue;
    }

    public float getWarmth() {
        return warmth;
    }

    /**
     * Returns the texture slot, not one of the other SKU fields.
     */
    public Sku2 getCurrentSku() {
        return textureSku;
    }

    public MultiColorSku getMultiColor() {
        return multiColor;
    }

    public Sku2 getLipSku() {
        return lipSku;
    }

    public Sku2 getBrowSku() {
        return browSku;
    }

    public Sku2 getBlushSku() {
        return blushSku;
    }

    public Sku2 getEyeSku() {
        return eyeSku;
    }

    /**
     * Returns null when the stored product SKU fails Sku2.isValid, so the copy constructor, which
     * reads through this getter, drops such a SKU as well.
     */
    public ProductSku getProductSku() {
        return Sku2.validOrNull(productSku);
    }

    public Sku2 getBasicSku() {
        return basicSku;
    }

    public Boolean getEnhanced() {
        return enhanced;
    }

    public Boolean getSmoothed() {
        return smoothed;
    }

    public NecklaceSku getNecklace() {
        return necklace;
    }

    public HairBandSku getHairBand() {
        return hairBand;
    }

    public EyewearSku getEyewear() {
        return eyewear;
    }

    public BasicSku getSingleColorSku() {
        return singleColorSku;
    }

    public EarringSku getEarring() {
        return earring;
    }

    public HairDyeSku getHairDye() {
        return hairDye;
    }

    public ShadeSku getShadeSku() {
        return shadeSku;
    }

    public StrengthSku getStrengthSku() {
        return strengthSku;
    }

    public SizeSku getSizeSku() {
        return sizeSku;
    }

    public MultiColorSku getFallbackMultiColor() { return fallbackMultiColor; }

    /**
     * New configs have every SKU slot null, every adjustment -1, both Booleans null, level 80, and
     * hidden, locked and modified false.
     */
    public MakeupConfig() {
        setLabel(null);
        setLevel(80);
        setHidden(false);
        setLocked(false);

        this.basicSku = null;
        this.strengthSku = null;
        this.sizeSku = null;
        this.lipSku = null;
        this.blushSku = null;
        this.eyeSku = null;
        this.browSku = null;
        this.textureSku = null;
        this.shadeSku = null;

        this.gloss = -1;
        this.shimmer = -1;
        this.lightness = -1;
        this.saturation = -1;
        this.opacity = -1;
        this.sharpness = -1;
        this.contrast = -1;
        this.warmth = -1;
        this.hue = -1;

        this.enhanced = null;
        this.smoothed = null;

        this.productSku = null;
        setHairDye(null);
        setMultiColor(null);
        this.setFallbackMultiColor(null);
    }

    /**
     * A null in yields the defaults from this(). Otherwise each slot is rebuilt through a copy
     * constructor. The lip, blush, eye, brow and basic slots become plain Sku2 objects even when a
     * subclass was stored, the texture slot becomes a TextureSku, and the product slot is copied
     * only when getProductSku finds it valid.
     */
    public MakeupConfig(MakeupConfig in) {
        this();
        if (in == null)
            return;

        this.setLabel(in.label);
        this.setLevel(in.level);
        this.setHidden(in.hidden);
        this.setLocked(in.locked);
        this.setModified(in.modified);

        this.strengthSku = in.getStrengthSku() == null? null: new StrengthSku(in.getStrengthSku());
        this.basicSku = in.getBasicSku() == null? null: new Sku2(in.getBasicSku());
        this.sizeSku = in.getSizeSku() == null? null: new SizeSku(in.getSizeSku());
        this.lipSku = in.getLipSku() == null? null: new Sku2(in.getLipSku());
        this.blushSku = in.getBlushSku() == null? null: new Sku2(in.getBlushSku());
        this.singleColorSku = in.getSingleColorSku() == null? null: new BasicSku(in.getSingleColorSku());
        this.eyeSku = in.getEyeSku() == null? null: new Sku2(in.getEyeSku());
        this.browSku = in.getBrowSku() == null? null: new Sku2(in.getBrowSku());
        this.textureSku = in.getCurrentSku() == null? null: new TextureSku(in.getCurrentSku());

        this.productSku = in.getProductSku() == null? null: new ProductSku(in.getProductSku());
        this.shadeSku = in.getShadeSku() == null? null: new ShadeSku(in.getShadeSku());

        this.gloss = in.getGloss();
        this.shimmer = in.getShimmer();
        this.lightness = in.getLightness();
        this.saturation = in.getSaturation();
        this.opacity = in.getOpacity();
        this.sharpness = in.getSharpness();
        this.contrast = in.getContrast();
        this.warmth = in.getWarmth();

        this.enhanced = in.getEnhanced();
        this.smoothed = in.getSmoothed();
        this.hue = in.getHue();

        // The accessory copy constructors dereference their argument, so these null checks are
        // required.
        this.eyewear = in.getEyewear() == null ? null : new EyewearSku(in.getEyewear());
        this.hairBand = in.getHairBand() == null ? null : new HairBandSku(in.getHairBand());
        this.necklace = in.getNecklace() == null ? null : new NecklaceSku(in.getNecklace());
        this.earring = in.getEarring() == null ? null : new EarringSku(in.getEarring());
        this.setHairDye(in.getHairDye() == null? null : new HairDyeSku(in.getHairDye()));
        this.setMultiColor(in.getMultiColor() == null? null : new MultiColorSku(in.getMultiColor()));
        this.setFallbackMultiColor(in.getFallbackMultiColor() == null? null : new MultiColorSku(in.getFallbackMultiColor()));
    }

    /**
     * These copying setters never store null. For example, setStrengthSku(null) stores a
     * StrengthSku with null metadata, strength -1 and strengthValue -1, and setBlushSku(null)
     * stores a Sku2 with null ids.
     */
    public void setStrengthSku(StrengthSku strengthSku) {
        this.strengthSku = new StrengthSku(strengthSku);
    }

    public void setSizeSku(SizeSku sizeSku) {
        this.sizeSku = new SizeSku(sizeSku);
    }

    public void setBlushSku(Sku2 blushSku) {
        this.blushSku = new Sku2(blushSku);
    }

    public void setLipSku(Sku2 lipSku) {
        this.lipSku = new Sku2(lipSku);
    }

    public void setBrowSku(Sku2 browSku) {
        this.browSku = new Sku2(browSku);
    }

    public void setEyeSku(Sku2 eyeSku) {
        this.eyeSku = new Sku2(eyeSku);
    }

    public void setBasicSku(Sku2 basicSku) {
        this.basicSku = new Sku2(basicSku);
    }

    /**
     * Any Sku2 is converted to a TextureSku, keeping only the base fields.
     */
    public void setTextureSku(Sku2 textureSku) {
        this.textureSku = new TextureSku(textureSku);
    }

    /**
     * Stores the caller's object itself, so later changes to it show in this config, and null
     * clears the slot. The hair band, eyewear, single-color, hair dye, earring, multi-color and
     * product setters behave the same way.
     */
    public void setNecklace(NecklaceSku necklace) {
        this.necklace = necklace;
    }

    public void setHairBand(HairBandSku hairBand) {
        this.hairBand = hairBand;
    }

    public void setEyewear(EyewearSku eyewear) {
        this.eyewear = eyewear;
    }

    public void setSingleColorSku(BasicSku sku) {
        singleColorSku = sku;
    }

    public void setHairDye(HairDyeSku in) {
	    this.hairDye = in;
    }

    public void setEarring(EarringSku in) {
	    earring = in;
    }

    /**
     * Unlike the other copying setters, this one rejects null: ShadeSku's copy constructor reads
     * in.level and throws NullPointerException.
     */
    public void setShadeSku(ShadeSku in) {
        this.shadeSku = new ShadeSku(in);
    }

    public void setMultiColor(MultiColorSku in) {
        multiColor = in;
    }

    public void setFallbackMultiColor(MultiColorSku in) { this.fallbackMultiColor = in; }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setProductSku(ProductSku sku) {
        this.productSku = sku;
    }

    /**
     * Shade SKU with its own integer level, separate from MakeupConfig's level.
     */
    public static final class ShadeSku extends Sku2 {

        public ShadeSku(ShadeSku in) {
            super(in);
            this.level = in.level;
        }

        public ShadeSku(PresetSource metadata,
                        String patternId,
                        String paletteId,
                        List<TintColor> colors,
                        float strength,
                        int level) {
            // The style id here is the empty string, where the other full constructors pass null.
            super(metadata, patternId, paletteId, "", colors, strength);
            this.level = level;
        }

        public int getLevel() { return level; }

        private int level;
    }
}
