/*
 * Parses the files that belong to one AVEDocument and attaches the results to it. readRaldenor
 * parses a raldenor file and injects zones into the document. readTranslations parses a
 * translation file and injects it along with the stored raldenor model, which is the state the two
 * read steps share. loadReadModel parses a locales file that getReadModel returns. The two read
 * steps check the document, the path and the parsed model in turn, and when one is null they log
 * through android.util.Log and skip the injection.
 */
package app.reader.json;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;

import app.zone.TranslationInjector;
import app.zone.ZoneBuilder;

import raldenor.RaldenorModel;
import raldenor.RaldenorModelParser;

import app.translation.TranslationModel;
import app.translation.TranslationParser;

import app.locales.LocalesModel;
import app.locales.LocalesParser;

/**
 * Builds reading models for one document. readRaldenor should run before readTranslations, because
 * translations are injected against the stored raldenor model.
 */
public class JsonModelBuilder {

    /**
     * The read steps set these after their null checks and before parsing, so a path stays
     * recorded even when its parse fails; setDocumentPath fills sourcePath.
     */
    private String sourcePath;
    private String raldenorPath;
    private String translationPath;

    private AVEDocument document;
    /**
     * Every readRaldenor call that passes its checks replaces this, with null if parsing fails;
     * readTranslations hands its current value to the injector.
     */
    private RaldenorModel raldenorModel;
    private TranslationModel translationModel;


    /**
     * Set only by loadReadModel and null until it runs.
     */
    private LocalesModel readModel;

    public JsonModelBuilder(AVEDocument document){

        this.document = document;
        
        this.raldenorModel = null;
        this.translationModel = null;

        this.readModel = null;

    }

    public void readRaldenor( String raldenorFilePath ){

        if( this.document != null){

            if( raldenorFilePath != null ){

                setRaldenorPath( raldenorFilePath );

                this.raldenorModel = RaldenorModelParser.parseFile( raldenorFilePath );

                if( this.raldenorModel != null ){

                    ZoneBuilder.injectZones( document, this.raldenorModel);

                } else {

                    Log.e("JSONModelBuilder", "initializeReading::Failed due to incorrect extracted RaldenorModel.");

                }

            } else {

                Log.e("JSONModelBuilder", "initializeReading::Failed due to incorrect raldenor file path.");
            
            }

        } else {

            Log.e("JSONModelBuilder", "initializeReading::Failed due to incorrect parent document.");
        
        }

    }

    public void readTranslations( String translationPath ){

        if( this.document != null ){

            // A null translation path is logged at info level rather than as an error, and any
            // earlier translation model is kept.
            if(translationPath!=null){

                this.setTranslationPath( translationPath );

                this.translationModel = TranslationParser.parse( translationPath );

                if( this.translationModel != null ){

                    // Runs after the raldenor step because the current raldenor model is passed
                    // along; if readRaldenor has not run or failed, this passes null.
                    TranslationInjector.inject( document, translationPath, this.translationModel, this.raldenorModel );

                } else {

                    Log.e("JSONModelBuilder", "initializeReading::Failed due to incorrect extracted TranslationModel.");
              
                }

            } else {

                Log.i("JSONModelBuilder", "initializeReading::Did not initialize translations. Make sure you try to read the original file.");
          
            }

        } else {

            Log.e("JSONModelBuilder", "initializeReading::Failed due to incorrect extracted RaldenorModel.");
            
        }
    
    }

    public LocalesModel getReadModel() {
        return readModel;
    }

    public void setDocumentPath(String documentFolderPath ){

        setSourcePath( documentFolderPath );

    }

    /**
     * A null path leaves any earlier read model untouched; otherwise the parse result is stored as
     * returned, null included.
     */
    public void loadReadModel( String readFilePath ){

        if( readFilePath != null ){

            readModel = LocalesParser.parseFile( readFilePath );

        }

    }
    
    public void setSourcePath( String documentPath ){

        this.sourcePath = documentPath;
    
    }

    public void setRaldenorPath(String raldenorPath) {
        this.raldenorPath = raldenorPath;
    }

    public void setTranslationPath(String translationPath) {
        this.translationPath = translationPath;
    }
}
