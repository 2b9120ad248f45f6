/*
 * Stand-in for the phone maker's MIDlet base class, which no registry serves. BeginMidlet only
 * needs the MIDlet life cycle, so this is the plain MIDlet of the MIDP API.
 */
package javay.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

public abstract class MIDhack extends MIDlet {
}
