/*
 * Adds no behavior: its one constructor only narrows the accepted activity to
 * CommonLinesBetaActivity before delegating.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import cn.velmeno.driver.model.CommonLine;

import java.util.List;

/**
 * CommonLinesBetaActivity 保存常跑路线的回调，与 UpdateLineCallback 相同
 */
class UpdateLinesCallback extends UpdateLineCallback {

    UpdateLinesCallback(CommonLinesBetaActivity activity, List<CommonLine> lines) {
        super(activity, lines);
    }
}
