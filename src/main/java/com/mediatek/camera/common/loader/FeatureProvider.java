/*
 * Fills one list of mode items in the constructor, so the order of the add calls is the order
 * every caller sees. getAllModeItems hands out that same list whatever API it is given. Each item
 * keys a mode by its type string. Its mode name is the entry's fully qualified class name, or the
 * type itself when no entry class is given. The two FeatureSwitcher checks run once per provider
 * instance, so only the flag values at construction shape the list.
 */
package com.mediatek.camera.common.loader;

import com.mediatek.camera.R;
import com.mediatek.camera.common.IAppUi;
import com.mediatek.camera.common.IAppUi.ModeTitle;
import com.mediatek.camera.common.device.CameraDeviceManagerFactory.CameraApi;
import com.mediatek.camera.common.mode.beauty.FaceBeautyModeEntry;
import com.mediatek.camera.common.mode.hdr.HdrModeEntry;
import com.mediatek.camera.common.mode.lowlight.LowLightModeEntry;
import com.mediatek.camera.common.mode.macro.MacroModeEntry;
import com.mediatek.camera.common.mode.nightcam.NightCamModeEntry;
import com.mediatek.camera.common.mode.photo.PhotoModeEntry;
import com.mediatek.camera.common.mode.picselfie.PicselfieModeEntry;
import com.mediatek.camera.common.mode.picturezoom.PictureZoomModeEntry;
import com.mediatek.camera.common.mode.professional.ProfessionalModeEntry;
import com.mediatek.camera.common.mode.redlightcam.RedLightCamModeEntry;
import com.mediatek.camera.common.mode.starlightcam.StarLightCamModeEntry;
import com.mediatek.camera.common.mode.wideangle.WideAngleModeEntry;
import com.mediatek.camera.feature.mode.slowmotion.SlowMotionEntry;
import com.mediatek.camera.feature.mode.vsdof.photo.SdofPhotoEntry;
import com.mediatek.camera.prize.FeatureSwitcher;
import com.mireto.camera.feature.mode.filter.FilterModeEntry;
import com.mireto.camera.feature.mode.gif.GifModeEntry;
import com.mireto.camera.feature.mode.pano.PanoModeEntry;
import com.mireto.camera.feature.mode.smartscan.SmartScanModeEntry;
import com.mireto.camera.feature.mode.timelapse.TimeLapseModeEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The modes the app knows: one mode item per type, with its entry class name (the type itself for
 * a type without an entry class), title and name. Portrait and night are one type each, by the
 * product flags: Picselfie on dual cam (else SdofPicture), NightCam where supported (else LowLight).
 */
public class FeatureProvider {
    /**
     * The single list built below; getAllModeItems returns this instance itself rather than a
     * copy.
     */
    private final List<IAppUi.ModeItem> mModeItems = new ArrayList<>();

    public FeatureProvider() {
        // Gives a mode name of the entry's full class name, that is
        // "com.mediatek.camera.common.mode.photo.PhotoModeEntry", while the type stays "Picture".
        add("Picture", PhotoModeEntry.class, ModeTitle.PHOTO, R.string.shutter_type_photo);
        // With a null entry the mode name falls back to the type, so this item's type and mode
        // name are both "Video".
        add("Video", null, ModeTitle.VIDEO, R.string.shutter_type_video);
        add("GroupPhoto", null, ModeTitle.GROUPPHOTO, R.string.shutter_name_groupphoto);
        add("TimeLapse", TimeLapseModeEntry.class, ModeTitle.TIMELAPSE,
                R.string.shutter_type_photo_timelapse);
        add("SlowMotion", SlowMotionEntry.class, ModeTitle.SLOWMOTION,
                R.string.shutter_type_photo_slow_motion);
        add("PrizePano", PanoModeEntry.class, ModeTitle.PANO, R.string.shutter_type_photo_panorama);
        add("HDR", HdrModeEntry.class, ModeTitle.HDR, R.string.shutter_type_photo_hdr);
        add("FaceBeauty", FaceBeautyModeEntry.class, ModeTitle.FACEBEAUTY,
                R.string.shutter_type_photo_beauty_more);
        add("SmartScan", SmartScanModeEntry.class, ModeTitle.SMARTSCAN,
                R.string.shutter_type_photo_intelligent_scanning);
        // Exactly one portrait item is added. Both choices use the same name string but differ in
        // type, entry and title (PICSELFIE or APERTURE), so code matching on the title or type
        // sees which one was chosen.
        if (FeatureSwitcher.isSupportDualCam()) {
            add("Picselfie", PicselfieModeEntry.class, ModeTitle.PICSELFIE,
                    R.string.shutter_type_photo_picsefile);
        } else {
            add("SdofPicture", SdofPhotoEntry.class, ModeTitle.APERTURE,
                    R.string.shutter_type_photo_picsefile);
        }
        // Exactly one night item is added. NightCam and LowLight share the lowlight name string
        // and differ in type, entry and title.
        if (FeatureSwitcher.isSupportNightCam()) {
            add("NightCam", NightCamModeEntry.class, ModeTitle.NIGHTCAM,
                    R.string.shutter_type_photo_lowlight);
        } else {
            add("LowLight", LowLightModeEntry.class, ModeTitle.LOWLIGHT,
                    R.string.shutter_type_photo_lowlight);
        }
        add("Sports", null, ModeTitle.SPORTS, R.string.shutter_type_sports);
        add("WideAngle", WideAngleModeEntry.class, ModeTitle.WIDEANGLE,
                R.string.shutter_type_wideangle);
        add("DualVideo", null, ModeTitle.DUALVIDEO, R.string.shutter_name_dualvideo);
        add("Macro", MacroModeEntry.class, ModeTitle.MACRO, R.string.shutter_type_macro);
        add("Film", null, ModeTitle.FILM, R.string.shutter_name_film);
        add("RedLightCam", RedLightCamModeEntry.class, ModeTitle.REDLIGHT,
                R.string.shutter_type_redlight);
        add("StarLightCam", StarLightCamModeEntry.class, ModeTitle.STARLIGHT,
                R.string.shutter_type_starlight);
        add("ProVideo", null, ModeTitle.PROVIDEO, R.string.shutter_type_provideo);
        add("Gif", GifModeEntry.class, ModeTitle.GIF, R.string.shutter_type_photo_gif);
        add("UHD", PictureZoomModeEntry.class, ModeTitle.UHD,
                R.string.shutter_type_photo_picturezoom);
        add("Filter", FilterModeEntry.class, ModeTitle.FILTER, R.string.shutter_type_photo_filter);
        add("Sticker", null, ModeTitle.STICKER, R.string.shutter_type_sticker);
        add("HyperText", null, ModeTitle.HYPERTEXT, R.string.shutter_type_hyper_text);
        add("Professional", ProfessionalModeEntry.class, ModeTitle.PROFESSIONAL,
                R.string.pref_camera_professional_title_more);
    }

    /**
     * Appends one item per call without checking for duplicates, so calling twice with the same
     * type would list that mode twice.
     */
    private void add(String type, Class<?> entry, ModeTitle title, int nameRes) {
        IAppUi.ModeItem item = new IAppUi.ModeItem();
        item.mType = type;
        // A null entry keeps the type as the mode name; otherwise Class.getName gives the
        // package-qualified name, for example "com.mireto.camera.feature.mode.gif.GifModeEntry"
        // for "Gif".
        item.mModeName = entry == null ? type : entry.getName();
        item.mModeTitle = title;
        item.mNameRes = nameRes;
        mModeItems.add(item);
    }

    /** Every mode of the API, in the provider's order. */
    public List<IAppUi.ModeItem> getAllModeItems(CameraApi api) {
        // The api argument does not filter, so API1 and API2 both get every item in add order.
        return mModeItems;
    }
}
