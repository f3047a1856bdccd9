/*
 * A lazily created singleton that answers a number style id with a new TemplateInfo. It carries
 * only the styleId of the style that NumberStyleManager returns.
 */
package com.zennovan.locker.custom;

import com.instamag.model.TemplateInfo;

/**
 * Gives the template of a number style id.
 */
public class TemplateManager {
    private static TemplateManager instance;

    public static synchronized TemplateManager getInstance() {
        if (instance == null) {
            instance = new TemplateManager();
        }
        return instance;
    }

    /**
     * Each call builds a fresh object: only styleId is set, and every other field keeps its
     * default.
     */
    public TemplateInfo getTemplate(int styleId) {
        TemplateInfo info = new TemplateInfo();
        info.styleId = NumberStyleManager.getInstance().getStyle(styleId).styleId;
        return info;
    }
}
