package com.weltelor.x.main.recommends.recommend

/**
 * Class EmptyTipsListener. <br/>
 */
class EmptyTipsListener : com.b.a.a.c.b_2 {
    /**
     * Both callbacks ignore the controller, so a null controller is harmless.
     */
    override fun a(controller: com.b.a.a.a.b_2?) {

    }

    override fun b(controller: com.b.a.a.a.b_2?) {
    }
}
