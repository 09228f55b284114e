// A stand-in for NewbieGuide's Controller (com.app.hubert.guide), which no registry serves: the
// handle of a shown guide that its listeners receive.
package com.app.hubert.guide.core;

public class Controller {
}
