// Stand-in for the repository server's API (not shipped in the jar): an in-memory repository,
// opened on a schema whose lines read "CLASS PARENT HOOK PROPERTY...", "-" for no parent or no
// hook. Each hook is created by its class name, as the repository loads a plug-in.
package com.i2.explore.xdcfapi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;

public class XDCFConnection {

   private final Map<String, XDClass> _mapClasses = new HashMap<String, XDClass>();
   private final Map<String, XDItem> _mapStore = new LinkedHashMap<String, XDItem>();

   /**
    * Opens an empty repository on the schema in the named class path resource.
    */
   public XDCFConnection( String pstrSchemaResource ) throws XDException {
      try( BufferedReader rdr = new BufferedReader( new InputStreamReader(
              getClass().getClassLoader().getResourceAsStream( pstrSchemaResource ),
              StandardCharsets.UTF_8 ))) {
         for( String strLine; ( strLine = rdr.readLine() ) != null; ) {
            List<String> lstWords = Arrays.asList( strLine.trim().split( "\\s+" ));
            XDCFEdit edit = lstWords.get( 2 ).equals( "-" )
                            ? new XDCFDefaultEdit()
                            : (XDCFEdit)Class.forName( lstWords.get( 2 ))
                                             .getDeclaredConstructor().newInstance();
            _mapClasses.put( lstWords.get( 0 ),
                             new XDClass( this, _mapStore, _mapClasses.get( lstWords.get( 1 )),
                                          lstWords.subList( 3, lstWords.size() ), edit ));
         }
      }
      catch( IOException | ReflectiveOperationException ex ) {
         throw new XDException( "Could not open the schema " + pstrSchemaResource, ex );
      }
   }

   /**
    * Null for an unknown class.
    */
   public XDClass getXDClassByDBName( String pstrDBName ) {
      return( _mapClasses.get( pstrDBName ));
   }

   /**
    * The stored row of that object name.
    */
   public XDItem getXDObject( String pstrObjectName ) {
      return( _mapStore.get( pstrObjectName ));
   }

}
