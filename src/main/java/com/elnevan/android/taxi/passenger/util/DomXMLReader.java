/*
 * Parses an XML document of provinces and their cities into a flat list of City objects, each
 * holding a reference to its Province. Every Province element under the root is read for its ID
 * and NAME attributes. Each element child of a Province becomes a City built from its ID, NAME, IP
 * and PORT attributes. The input stream is closed before returning, whether parsing succeeded or
 * failed.
 */
package com.elnevan.android.taxi.passenger.util;

import com.elnevan.android.taxi.passenger.entity.City;
import com.elnevan.android.taxi.passenger.entity.Province;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DomXMLReader：读取xml文件并返回List
 */
public class DomXMLReader {
    
	public static List<City> readXML(InputStream inStream) {
		System.out.println("-------readXML--------");
		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		//不展开实体引用
		factory.setExpandEntityReferences(false);
		// The list stays null if parsing fails before it is created, so callers must handle a null
		// result. A later failure, such as a non-numeric ID, returns the cities read up to that
		// point.
		List<City> cityList = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			
			Element root = dom.getDocumentElement();
			NodeList items = root.getElementsByTagName("Province");
			System.out.println("items:"+items.getLength());
			
			cityList=new ArrayList<City>();
			//读取provinces列表
			for (int i = 0; i < items.getLength(); i++) {
				Element provinceNode = (Element) items.item(i);
				Province province = new Province();
				province.setId(new Integer(provinceNode.getAttribute("ID")));
				province.setName(new String(provinceNode.getAttribute("NAME")));
				System.out.println("Province id:"+province.getId()+" name:"+province.getName());
				
                //读取各city列表
                NodeList childsNodes = provinceNode.getChildNodes();
                for(int j=0; j<childsNodes.getLength();j++){
                	Node node = (Node) childsNodes.item(j);  
                    // Text and comment nodes between elements are skipped, and any element child
                    // counts as a city whatever its tag name. For example, a Province with ID "1"
                    // holding two child elements adds two City entries that share one Province
                    // object.
                    if(node.getNodeType() == Node.ELEMENT_NODE){
                    	Element provinceChild = (Element) node;
                        // Element是一个Node                    	
                        Element cityNode = (Element) childsNodes.item(j);
                        Integer cityId=new Integer(cityNode.getAttribute("ID"));
                        String cityName=new String(cityNode.getAttribute("NAME"));
                        String IP=new String(cityNode.getAttribute("IP"));
                        String PORT=new String(cityNode.getAttribute("PORT"));
                        System.out.println("city id:"+cityId+" name:"+cityName
                        		+" ip:"+IP+" port:"+PORT);
                        City city=new City(cityId, cityName, IP, PORT, province);
                        cityList.add(city);
                    }
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return cityList;
	}
}
