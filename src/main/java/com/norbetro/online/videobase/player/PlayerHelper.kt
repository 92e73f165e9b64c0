/*
 * Converts a channel's PTZ guard items to and from an XML Message whose Target is named
 * Timer_Task. buildPtzGuardCfg builds a DOM holding the Channel and one Task per item, each with a
 * MoveToPreset LinkAction, and serializes it as UTF-8 text. parsePtzGuardCfg reads that text back
 * with a SAX handler that turns each Task into an item and returns the items sorted by time.
 * Parsing reads neither the Channel value nor the Week attribute. A serialization failure or a
 * failed or invalid parse returns null.
 */
package com.norbetro.online.videobase.player

import com.norbetro.online.widget.PtzGuardItem

import java.io.ByteArrayOutputStream
import java.io.StringReader

import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.SAXParserFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.helpers.DefaultHandler

object PlayerHelper {
    /**
     * 构建配置xml文档
     */
    fun buildPtzGuardCfg(channelNum: Int, guardList: List<PtzGuardItem>?): String? {
        val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()

        val rootElement = document.createElement("Message")

        val targetElement = document.createElement("Target")
        targetElement.setAttribute("Name", "Timer_Task")

        rootElement.appendChild(targetElement)

        val channelElement = document.createElement("Channel")
        val channelNode = document.createTextNode("$channelNum")
        channelElement.appendChild(channelNode)

        rootElement.appendChild(channelElement)

        val tasksElement = document.createElement("Tasks")

        guardList?.forEach {
            val taskElement = document.createElement("Task")
            taskElement.setAttribute("TimePoint", it.time.toString())
            // Every task is written with the same fixed Week value, and parsing does not read it
            // back.
            taskElement.setAttribute("Week", "127")

            val linkElement = document.createElement("LinkAction")
            linkElement.setAttribute("Action", "MoveToPreset")
            linkElement.setAttribute("Preset", it.preset.toString())

            taskElement.appendChild(linkElement)

            tasksElement.appendChild(taskElement)
        }

        // A null list leaves out the Tasks element entirely. An empty list still writes an empty
        // Tasks element.
        if (guardList != null) {
            rootElement.appendChild(tasksElement)
        }
        document.appendChild(rootElement)
        return try {
            val transformerFactory = TransformerFactory.newInstance()
            val transformer = transformerFactory.newTransformer()
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8")
            // Bytes are collected here and decoded with the same charset the transformer was told
            // to write.
            val stringWriter = ByteArrayOutputStream()
            transformer.transform(DOMSource(document), StreamResult(stringWriter))
            stringWriter.toString("utf-8")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 解析配置xml文档
     */
    fun parsePtzGuardCfg(cfg: String): List<PtzGuardItem>? {
        // Any element outside this list marks the config invalid. A Target named Timer_Task that
        // appears later sets the flag again, so only unknown elements after that Target make the
        // result null.
        val elements = listOf<String>("Message", "Channel", "Target", "Tasks", "Task", "LinkAction")
        var cfgCorrect = false
        val guardList = mutableListOf<PtzGuardItem>()
        val parserFactory = SAXParserFactory.newInstance()
        try {
            // Turns off external general and parameter entities so that parsing does not pull in
            // outside content. A factory that lacks these features throws, and the empty catch
            // lets parsing go on.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        } catch (e: Exception) {
            // Parser does not support these features; parse with its defaults
        }
        var task: PtzGuardItem? = null
        try {
            val parser = parserFactory.newSAXParser()
            parser.parse(InputSource(StringReader(cfg)), object : DefaultHandler() {
                override fun startElement(
                    uri: String?,
                    localName: String?,
                    qName: String?,
                    attributes: Attributes?
                ) {
                    super.startElement(uri, localName, qName, attributes)
                    // The result depends on this Target: without it the method returns null even
                    // if tasks were parsed.
                    if (qName == "Target" && attributes?.getValue("Name") == "Timer_Task") {
                        cfgCorrect = true
                    }
                    if (!elements.contains(qName)) {
                        cfgCorrect = false
                        return
                    }
                    when (qName) {
                        "Task" -> {
                            task = PtzGuardItem().also {
                                // A missing TimePoint becomes 0. A non-numeric one throws
                                // NumberFormatException, and the outer catch then turns the result
                                // into null.
                                it.time = attributes?.getValue("TimePoint")?.toInt() ?: 0
                            }
                        }
                        "LinkAction" -> {
                            // Sets the preset of the Task that is currently open. A LinkAction
                            // outside a Task finds task null and is ignored. With several
                            // LinkActions in one Task, the last Preset wins.
                            task?.preset = attributes?.getValue("Preset")?.toInt() ?: 0
                        }
                    }

                }

                override fun endElement(uri: String?, localName: String?, qName: String?) {
                    super.endElement(uri, localName, qName)
                    if (qName == "Task") {
                        // The task is reset after it is stored, so the next LinkAction cannot
                        // change an item that is already in the list.
                        guardList.add(task!!)
                        task = null
                    }
                }
            })
        } catch (e: Exception) {
            cfgCorrect = false
        }
        // Times 300 and 100 come back in the order 100, 300. A valid config with no Task elements
        // gives an empty list.
        return if (cfgCorrect) guardList.sortedBy { it.time } else null
    }
}
