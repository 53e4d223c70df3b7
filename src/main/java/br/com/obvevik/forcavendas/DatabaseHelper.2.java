package br.com.obvevik.forcavendas;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {

    /*
     * Applies, in order, each schema change written for the versions after the old one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each check is a separate if, not else-if, so a database several versions behind runs
        // every later block in ascending order. For example, oldVersion 9 runs the blocks for 10
        // through 29. Versions with no block simply add nothing.
        if(oldVersion < 2)
        {
            // ALTER TABLE ADD fails when the column already exists, so each statement must run
            // only once per database, and the version gates ensure that. SQLiteOpenHelper runs
            // onUpgrade in a transaction, so a failure rolls back every step and leaves the stored
            // version unchanged.
            db.execSQL("ALTER TABLE VENDEDOREMPRESAS ADD FG_DESCTOPRODUTO VARCHAR (1);");
            db.execSQL("ALTER TABLE PRODUTO ADD PC_MAXDESCTO NUMERIC;");
        }
        if(oldVersion < 3)
        {
            db.execSQL("ALTER TABLE ORCA ADD VR_LATITUDE VARCHAR (20);");
            db.execSQL("ALTER TABLE ORCA ADD VR_LONGITUDE VARCHAR (20);");
            db.execSQL("ALTER TABLE ORCA ADD VR_PRECISAO INTEGER;");
        }
        if(oldVersion < 4)
        {
            db.execSQL("ALTER TABLE CLIENTE ADD NM_FANTASIA VARCHAR (20);");
            db.execSQL("ALTER TABLE ORCAITEM ADD QT_BONIFICACAO NUMERIC(15,3);");
            db.execSQL("ALTER TABLE VENDEDOREMPRESAS ADD FG_BONIFICACAO VARCHAR (1);");
        }
        if(oldVersion < 7)
        {
            db.execSQL("ALTER TABLE VENDEDOR ADD DH_ULTIMOACESSO DATETIME;");
            db.execSQL("ALTER TABLE CLIENTE ADD NR_CELULAR VARCHAR (12);");

            // Runs after this block's columns are added. The upgrade goes on with later blocks
            // once the call returns.
            Funcoes.showMessage("Envie os orçamentos cadastrados e desistale e instale novamente a aplicação.");
        }
        if(oldVersion < 8)
        {
            db.execSQL("ALTER TABLE VENDEDOREMPRESAS ADD FG_VAREJOATACADO VARCHAR (1);");
            db.execSQL("ALTER TABLE ORCA ADD FG_VAREJOATACADO  VARCHAR(1);");
        }
        if(oldVersion < 9)
        {
            // With no DEFAULT, products already stored hold NULL here.
            db.execSQL("ALTER TABLE PRODUTO ADD VR_VENDAATACADO NUMERIC;");
        }
        if(oldVersion < 10)
        {
            db.execSQL("ALTER TABLE VENDEDOREMPRESAS ADD DH_ATUALIZACAO DATETIME;");
            db.execSQL("ALTER TABLE VENDEDOREMPRESAS ADD DH_ATUALIZACAOUP DATETIME;");

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dtAtual = new Date();
            String dtAtualizacao = df.format(dtAtual);
            // Columns added by ALTER TABLE start as NULL in existing rows, so this stamps every
            // current row with the moment of the upgrade, in the device's default time zone.
            db.execSQL("UPDATE VENDEDOREMPRESAS SET DH_ATUALIZACAO = ?, DH_ATUALIZACAOUP = ?", new String[]{dtAtualizacao, dtAtualizacao});
        }
        if(oldVersion < 11)
        {
            // A DEFAULT on ADD also applies to existing rows, so products already stored read 'S'.
            db.execSQL("ALTER TABLE PRODUTO ADD FG_ATIVO VARCHAR (1) DEFAULT 'S';");
        }
        if(oldVersion < 12)
        {
            db.execSQL("ALTER TABLE EMPRESA ADD DS_ENDERECO VARCHAR (35) DEFAULT '';");
            db.execSQL("ALTER TABLE EMPRESA ADD DS_BAIRRO VARCHAR (15) DEFAULT '';");
            db.execSQL("ALTER TABLE EMPRESA ADD NR_CEP VARCHAR (9) DEFAULT '';");
            // Companies already stored receive this fixed city code.
            db.execSQL("ALTER TABLE EMPRESA ADD CD_CIDADE INTEGER DEFAULT 5208707;");
            db.execSQL("ALTER TABLE EMPRESA ADD NR_TELEFONE VARCHAR (15) DEFAULT '';");
            db.execSQL("ALTER TABLE VENDEDOR ADD DS_EMAIL VARCHAR (60) DEFAULT '';");
            db.execSQL("ALTER TABLE VENDEDOR ADD NR_TELEFONE VARCHAR (15) DEFAULT '';");
            db.execSQL("ALTER TABLE VENDEDOR ADD NR_TELEFONE2 VARCHAR (15) DEFAULT '';");
        }
        if(oldVersion < 13)
        {
            db.execSQL("ALTER TABLE ORCA ADD FG_FRETE INTEGER DEFAULT 0;");
        }
        if(oldVersion < 14)
        {
            db.execSQL("ALTER TABLE ORCA ADD DT_VALIDADE DATE;");
        }
        if(oldVersion < 15)
        {
            db.execSQL("ALTER TABLE CLIENTE ADD DS_EMAIL VARCHAR(50) DEFAULT '';");
            db.execSQL("ALTER TABLE VENDEDOR ADD NM_IMPRESSAO VARCHAR(50) DEFAULT '';");
        }
        if(oldVersion < 19)
        {
            db.execSQL("ALTER TABLE CONDFAT ADD PC_ACRESCIMO INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE CONDFAT ADD PC_DESCONTO INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE CONDFAT ADD VR_MINIMOVENDA INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE CONDFAT ADD FG_PERMITEDESCTO VARCHAR(1) DEFAULT 'S';");
        }
        if(oldVersion < 20)
        {
            db.execSQL("ALTER TABLE PRODUTO ADD DT_PROMOCAOVAR      DATE");
            // Tabs between tokens are ordinary whitespace to SQLite.
            db.execSQL("ALTER TABLE PRODUTO ADD\tDT_PROMOCAOVARFINAL DATE");
            db.execSQL("ALTER TABLE PRODUTO ADD\tDT_PROMOCAOATA\t    DATE");
            db.execSQL("ALTER TABLE PRODUTO ADD\tDT_PROMOCAOATAFINAL DATE");
            db.execSQL("ALTER TABLE PRODUTO ADD\tVR_PROMVAREJO\t    NUMERIC");
            db.execSQL("ALTER TABLE PRODUTO ADD\tVR_PROMATACADO\t    NUMERIC");
        }
        if(oldVersion < 21)
        {
            db.execSQL("ALTER TABLE CONDFAT ADD FG_AVISTA VARCHAR(1) DEFAULT 'S'");
        }
        if(oldVersion < 22)
        {
            // There is no IF NOT EXISTS, so running this again would fail on the existing table.
            // The version gate keeps it to databases below version 22.
            db.execSQL("CREATE TABLE REGIAOVENDA (" +
                    "         CD_REGIAOVENDAMV   INTEGER     CONSTRAINT REGIAOVENDA_PK PRIMARY KEY AUTOINCREMENT CONSTRAINT REGIAOVENDA_UN UNIQUE," +
                    "        CD_REGIAOVENDA     INTEGER     NOT NULL, " +
                    "        DS_REGIAOVENDA     VARCHAR(30) NOT NULL, " +
                    "        PC_ACRESCIMO       NUMERIC     NOT NULL, " +
                    "        PC_DESCONTO        NUMERIC     NOT NULL, " +
                    "        CD_EMPRESA         INTEGER     NOT NULL" +
                    ");");
        }
        if(oldVersion < 23)
        {
            db.execSQL("ALTER TABLE CLIENTE ADD CD_REGIAOVENDA INTEGER;");
        }
        if(oldVersion < 24)
        {
            db.execSQL("ALTER TABLE EMPRESA ADD FG_VENDEDORALTERACLIENTE VARCHAR (1) DEFAULT 'S';");
        }
        if(oldVersion < 25)
        {
            db.execSQL("ALTER TABLE EMPRESA ADD FG_VENDEDORCADASTRACLIENTE VARCHAR (1) DEFAULT 'S';");
            db.execSQL("ALTER TABLE EMPRESA ADD DS_VENDEDORALTERACAMPOSCLIENTE VARCHAR (1000) DEFAULT '';");
        }
        if(oldVersion < 26)
        {
            db.execSQL("ALTER TABLE PRODUTO ADD DS_REFERENCIA VARCHAR (40);");
        }
        if (oldVersion < 28)
        {
            db.execSQL("CREATE TABLE OBSCLI (" +
                    "         CD_OBSCLIMV        INTEGER         CONSTRAINT OBSCLI_PK PRIMARY KEY AUTOINCREMENT CONSTRAINT OBSCLI_UN UNIQUE," +
                    "        CD_EMPRESA         INTEGER         NOT NULL, " +
                    "        NR_CGCCPF          VARCHAR(14)     NOT NULL, " +
                    "        CD_CLIENTE         INTEGER         NOT NULL, " +
                    "        NR_SEQUENCIA       INTEGER         NOT NULL, " +
                    "        DH_ATUALIZACAO     DATETIME        NOT NULL, " +
                    "        TX_OBS             VARCHAR(800)             " +
                    ");");
        }
        if(oldVersion < 29)
        {
            db.execSQL("ALTER TABLE CLIENTE ADD TX_OBSERVACAO VARCHAR(200) DEFAULT '';");
        }
    }
}
