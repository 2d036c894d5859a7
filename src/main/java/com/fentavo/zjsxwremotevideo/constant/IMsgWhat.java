package com.fentavo.zjsxwremotevideo.constant;

/**
 * Message codes of the screens' BaseHandler subclasses. Each handler declares its own codes;
 * what 0 is kept for quitting the handler's looper (BaseHandler).
 */
public interface IMsgWhat {
}
