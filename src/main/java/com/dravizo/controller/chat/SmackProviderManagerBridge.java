/*
 * Connects the chat code to the Smack XMPP library in two ways. Loading the class runs a static
 * block that registers extension providers in the "jabber:client" namespace for the image, name,
 * user_id, received, read and blocked elements. Each provider rebuilds the element's XML as a
 * string and wraps it in an extension element whose toXML returns that string. Separately,
 * readMessage walks a message stanza with an XmlPullParser and turns it into one of the chat
 * message types, and its read helpers start on an element's start tag and leave the parser on its
 * end tag.
 */
package com.dravizo.controller.chat;

import com.dravizo.controller.chat.message.AbstractChatMessage;
import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;
import com.dravizo.utils.tuple.Tuple2;

import java.io.IOException;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SmackProviderManagerBridge {

    static {
        // Runs once, when the class is first loaded, so calling readMessage also ensures the
        // providers are registered.
        initProvider();
    }
    
    private static void addProviderForElementWithAttribute(String _elementName, String _attributeName) {
        // A null attribute name makes the provider keep only the element text. A non-null name
        // also keeps that attribute.
        ProviderManager.addExtensionProvider(_elementName, "jabber:client", SmackProviderManagerBridge.createPacketExtensionProvider(_elementName, _attributeName, "jabber:client"));
    }
    
    private static ExtensionElementProvider createPacketExtensionProvider(final String _elementName, final String _attributeName, final String _namespace) {
        return new ExtensionElementProvider() {
            @Override
            public Element parse(XmlPullParser _parser, int _initialDepth) {
                return performParseExtension(_elementName,_attributeName, _namespace, _parser);
            }
        };
    }
    
    
    
    /**
     * Registers the ProviderManager with the needed "rich" {@link ExtensionElementProvider}s.
     */
    private static void initProvider() {
        addProviderForElementWithAttribute("image", null);
        addProviderForElementWithAttribute("name", null);
        addProviderForElementWithAttribute("user_id", null);
        addProviderForElementWithAttribute("received", "unique_id");
        addProviderForElementWithAttribute("read", "unique_id");
        addProviderForElementWithAttribute("blocked", "unique_id");
    }
    
    
    private static String parseToXML(String _tagName, String _attribute, XmlPullParser parser) {
        // The depth of the element being parsed is kept so that, on failure, the parser can be
        // moved to this element's end tag and the rest of the stanza still lines up.
        int depth = parser.getDepth();
        try {
            return parseToXMLRun(_tagName, _attribute, parser, "");
        } catch (Throwable _t) {
            _t.printStackTrace();
            try {
                // Skips forward until the end tag at the starting depth or the end of the
                // document. Errors here are printed and ignored, and an empty string is returned.
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT
                        && !(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
                    parser.next();
                }
            } catch (Throwable _t2) {
                _t2.printStackTrace();
            }
        }
        return "";
    }

    private static String parseToXMLRun(String _tagName, String _attribute, XmlPullParser parser, String _res) throws IOException, XmlPullParserException {
        // If the parser is not on the expected tag, the passed-in text (empty when called from
        // parseToXML) is returned and nothing is consumed.
        if (parser.getName().equals(_tagName)) {
            if (_attribute == null) {
                String s = readText(parser, _tagName);
                _res = "<" + _tagName + ">" + s + "</" + _tagName + ">";
            } else {
                Tuple2<String, String> t2 = readTextAndAttribute(parser, _tagName, _attribute);
                String attr = t2.get2();
                // A missing attribute is left out. For example, received with unique_id abc and
                // text 12 yields <received unique_id="abc">12</received>.
                _res = "<" + _tagName + (attr == null ? "" : (" " + _attribute + "=\"" + attr + "\"")) + ">" + t2.get1() + "</" + _tagName + ">";
            }
        }
        return _res;
    }

    private static ExtensionElement performParseExtension(final String _elementName, final String _attributeName, final String _namespace, XmlPullParser _parser) {
        final String s = SmackProviderManagerBridge.parseToXML(_elementName, _attributeName, _parser);
        return new DefaultExtensionElement(_elementName, _attributeName) {
            @Override
            public String toXML() {
                // Returns the string built at parse time, so serializing the element again does
                // not touch the parser.
                return s;
            }
            @Override
            public String getNamespace() {
                return _namespace;
            }
            @Override
            public String getElementName() {
                return _elementName;
            }
        };
    }
    
    
    
    public static AbstractChatMessage readMessage(XmlPullParser _parser) throws IOException, XmlPullParserException {
        // Throws unless the parser is on a message start tag. The to, from and id values are then
        // read from that tag.
        _parser.require(XmlPullParser.START_TAG, null, "message");
        
        String to = _parser.getAttributeValue(null, "to");
        String from = _parser.getAttributeValue(null, "from");
        String id = _parser.getAttributeValue(null, "id");

        Tuple2<String, String> received = null;
        Tuple2<String, String> read = null;
        String composing = null;
        String paused = null;
        Tuple2<String, String> blocked = null;
        String body = null;
        String image = null;

        // Stops at the first end tag seen at this level, which is the end of message. This works
        // because readText, readTextAndAttribute and skip each consume their own child's end tag.
        while (_parser.next() != XmlPullParser.END_TAG) {
            if (_parser.getEventType() == XmlPullParser.START_TAG) {
                String tag = _parser.getName();
                if (tag.equals("body")) {
                    body = readText(_parser, "body");
                }
                else if (tag.equals("image")) {
                    image = readText(_parser, "image");
                }
                else if (tag.equals("received")) {
                    received = readTextAndAttribute(_parser, "received", "unique_id");
                }
                else if (tag.equals("read")) {
                    read = readTextAndAttribute(_parser, "read", "unique_id");
                }
                else if (tag.equals("composing")) {
                    composing = readText(_parser, "composing");
                }
                else if (tag.equals("paused")) {
                    paused = readText(_parser, "paused");
                }
                else if (tag.equals("blocked")) {
                    blocked = readTextAndAttribute(_parser, "blocked", "unique_id");
                }
                else {
                    skip(_parser);
                }
            }
        }

        // Only one message type is returned, chosen in this order: received, read, composing,
        // paused, blocked, then body. A stanza that carries both a receipt and a body therefore
        // becomes a receipt.
        if (received != null) {
            long timeStamp = 0;
            try {
                // The element text is the timestamp. Text that is not a number, including the
                // empty text of an empty element, falls back to the current time in seconds; for
                // example, 12345678 ms gives 12345.
                timeStamp = Long.parseLong(received.get1());
            } catch (Throwable t) {
                // fall back to the current time in seconds
                timeStamp = System.currentTimeMillis() / 1000;
            }
            return new MessageDeliveryReceipt(to, from, id, timeStamp, received.get2());
        }
        else if (read != null) {
            long timeStamp = 0;
            try {
                timeStamp = Long.parseLong(read.get1());
            } catch (Throwable t) {
                // fall back to the current time in seconds
                timeStamp = System.currentTimeMillis() / 1000;
            }
            return new MessageReadReceipt(to, from, id, timeStamp, read.get2());
        }
        else if (composing != null) {
            return new UserComposing(to, from, id);
        }
        else if (paused != null) {
            return new UserStoppedComposing(to, from, id);
        }
        else if (blocked != null) {
            long timeStamp = 0;
            try {
                timeStamp = Long.parseLong(blocked.get1());
            } catch (Throwable t) {
                // fall back to the current time in seconds
                timeStamp = System.currentTimeMillis() / 1000;
            }
            return new MessageBlocked(to, from, id, timeStamp, blocked.get2());
        }
        else if (body != null) {
            return new RegularChatMessage(to, from, id, body, image);
        }

        // A stanza with no recognised child yields no chat message, and the caller gets null.
        return null;
    }
    
    private static String readText(XmlPullParser _p, String _finishingTag) throws IOException, XmlPullParserException {
        _p.require(XmlPullParser.START_TAG, null, _finishingTag);
        String result = "";
        // An empty element has no TEXT event, so the result stays empty and the parser is already
        // on the end tag.
        if (_p.next() == XmlPullParser.TEXT) {
            result = _p.getText();
            _p.nextTag();
        }
        _p.require(XmlPullParser.END_TAG, null, _finishingTag);
        return result;
    }

    private static Tuple2<String, String> readTextAndAttribute(XmlPullParser _p, String _tag, String _attribute) throws IOException, XmlPullParserException {
        _p.require(XmlPullParser.START_TAG, null, _tag);
        String result = "";
        String attr = null;
        // Takes the first attribute whose name matches; attr stays null when the attribute is
        // absent.
        for (int i = 0 ; i < _p.getAttributeCount() ; ++i) {
            if (_p.getAttributeName(i).equals(_attribute)) {
                attr = _p.getAttributeValue(i);
                break;
            }
        }
        if (_p.next() == XmlPullParser.TEXT) {
            result = _p.getText();
            _p.nextTag();
        }
        _p.require(XmlPullParser.END_TAG, null, _tag);
        return new Tuple2<>(result, attr);
    }

    private static void skip(XmlPullParser _p) throws IOException, XmlPullParserException {
        if (_p.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts the current start tag as depth 1. For <x><y/></x> the steps are y start 2, y end
        // 1, x end 0, which leaves the parser on x's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (_p.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
