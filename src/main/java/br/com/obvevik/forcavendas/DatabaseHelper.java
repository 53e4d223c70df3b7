/*
 * Builds and migrates the app's local SQLite database of customers, companies, sellers, products,
 * payment terms, receivables, cities, quotes, invoices, sales regions, customer notes, service
 * orders and settings. Android's SQLiteOpenHelper calls onCreate for a file with no schema version
 * and onUpgrade for a file whose stored version is below VERSAO. onCreate writes every table in
 * its current shape and then seeds CIDADE through InsereCidades. onUpgrade brings an older file
 * forward one version block at a time. A schema change therefore has to be made in both methods,
 * so that new and upgraded files end up with the same columns.
 */
package br.com.obvevik.forcavendas;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Constructing the helper does not open the file. SQLiteOpenHelper opens it on the first
 * getWritableDatabase or getReadableDatabase call and runs onCreate or onUpgrade inside one
 * transaction. If a statement fails, that whole step rolls back and the stored version stays as it
 * was.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * File name inside the app's private database directory. Changing it makes the helper create a
     * new, empty database and leaves the existing data in the old file.
     */
    private static final String BANCO_DADOS = "ForcaVendas";
    /**
     * SQLite stores this number as the file's user_version, and any file below 29 goes through
     * onUpgrade starting from its old value. Raising it needs a new oldVersion block in onUpgrade
     * and the same change in onCreate. onDowngrade is not overridden, so a build with a lower
     * number than a device's file makes SQLiteOpenHelper's default throw when the file is opened.
     */
    private static int VERSAO = 29;

    /**
     * A null factory gives the platform's default cursors. The version is read here, once per
     * helper instance.
     */
    public DatabaseHelper(Context context) {
        super(context, BANCO_DADOS, null, VERSAO);
    }

    /**
     * Runs only for a file with no schema yet. In SQLite the declared types only set affinity:
     * VARCHAR(n) lengths and NUMERIC(15,3) precision are not enforced, and DATETIME or DATE
     * columns get NUMERIC affinity, so a text such as a yyyy-MM-dd HH:mm:ss stamp is stored as
     * TEXT.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Tabelas de dados
        String sql = "CREATE TABLE CLIENTE(" +
                "    CD_CLIENTEMV     INTEGER      CONSTRAINT CLIENTE_PK PRIMARY KEY AUTOINCREMENT CONSTRAINT CLIENTE_UN UNIQUE," +
                "    CD_EMPRESA       INTEGER      NOT NULL," +
                "    NM_CLIENTE       VARCHAR (60) NOT NULL," +
                "    NM_FANTASIA      VARCHAR (60)," +
                "    DS_LOGRADOURO    VARCHAR (60) NOT NULL," +
                "    DS_ENDERECOCOMP  VARCHAR (60) NOT NULL," +
                "    DS_BAIRRO        VARCHAR (60) NOT NULL," +
                "    NR_CEP           VARCHAR (9)  NOT NULL," +
                "    NR_TELEFONE      VARCHAR (12) NOT NULL," +
                "    NR_CELULAR       VARCHAR (12)," +
                "    FG_PESSOA        VARCHAR (1)  NOT NULL," +
                "    NR_CGCCPF        VARCHAR (14) NOT NULL," +
                "    FG_BLOQUEIO      VARCHAR (2)  NOT NULL," +
                "    VR_LIMITECREDITO NUMERIC      NOT NULL," +
                "    CD_VENDEDOR      INTEGER      NOT NULL," +
                "    CD_CLIENTE       INTEGER," +
                "    DH_CADASTRO      DATETIME     NOT NULL," +
                "    DH_ATUALIZACAO   DATETIME     NOT NULL,"+
                "    CD_CIDADE        INTEGER      NOT NULL," +
                "    CD_ESTADO        VARCHAR (2)  NOT NULL," +
                "    FG_REVENDA       VARCHAR (1)  NOT NULL," +
                "    NR_INSCRICAO     VARCHAR (20) NOT NULL," +
                "    DS_EMAIL         VARCHAR (50) DEFAULT ''," +
                "    CD_REGIAOVENDA   INTEGER                ," +
                "    TX_OBSERVACAO    VARCHAR (200) DEFAULT ''," +
                "    CONSTRAINT CLIENTE_UK UNIQUE (CD_EMPRESA, NR_CGCCPF, CD_VENDEDOR)" +
                " );";
        // The AUTOINCREMENT key is never reused, even after a delete. CLIENTE_UK lets a CPF/CNPJ
        // appear once per company and seller pair. For example, rows (1, '123', 7) and (1, '123',
        // 8) can both exist, but a second (1, '123', 7) fails with a constraint violation.
        db.execSQL(sql);
        // CD_CIDADE defaults to 5208707, which is the Goiânia row that InsereCidades seeds into
        // CIDADE. A company inserted without a city therefore points at a row that exists on fresh
        // installs.
        sql = "CREATE TABLE EMPRESA(" +
                "    CD_EMPRESA                 INTEGER      CONSTRAINT CLIENTE_PK PRIMARY KEY CONSTRAINT CLIENTE_UN UNIQUE," +
                "    NM_EMPRESA                 VARCHAR (40) NOT NULL," +
                "    NR_CGCCPF                  VARCHAR (14) NOT NULL," +
                "    NR_TELEFONE                VARCHAR (15) DEFAULT ''," +
                "    DS_ENDERECO                    VARCHAR (35) DEFAULT ''," +
                "    DS_BAIRRO                      VARCHAR (15) DEFAULT ''," +
                "    NR_CEP                         VARCHAR (9)  DEFAULT ''," +
                "    CD_CIDADE                      INTEGER      DEFAULT 5208707," +
                "    FG_VENDEDORALTERACLIENTE       VARCHAR (1)  DEFAULT 'S'," +
                "    FG_VENDEDORCADASTRACLIENTE     VARCHAR (1)  DEFAULT 'S',"+
                "    DS_VENDEDORALTERACAMPOSCLIENTE VARCHAR (1000) DEFAULT ''"+
            ");";
        db.execSQL(sql);

        // Here and in the other tables whose key is INTEGER PRIMARY KEY without AUTOINCREMENT, the
        // key aliases the rowid. An insert that leaves it out gets one more than the current
        // largest key, so the key of a deleted last row can come back.
        sql = "CREATE TABLE VENDEDOR(" +
                "    CD_VENDEDOR      INTEGER      CONSTRAINT CLIENTE_PK PRIMARY KEY CONSTRAINT CLIENTE_UN UNIQUE," +
                "    NM_VENDEDOR      VARCHAR (50) NOT NULL," +
                "    NR_CPF           VARCHAR (14) NOT NULL," +
                "    DS_SENHA         VARCHAR (25) NOT NULL," +
                "    DH_ULTIMOACESSO  DATETIME," +
                "    DS_EMAIL         VARCHAR (60) DEFAULT ''," +
                "    NR_TELEFONE      VARCHAR (15) DEFAULT ''," +
                "    NR_TELEFONE2     VARCHAR (15) DEFAULT ''," +
                "    NM_IMPRESSAO     VARCHAR (50) DEFAULT ''" +
            ");";
        db.execSQL(sql);

        // No constraint makes a CD_VENDEDOR and CD_EMPRESA pair unique, so this table accepts
        // several rows for the same pair.
        sql = "CREATE TABLE VENDEDOREMPRESAS(" +
                "    CD_VENDEDOREMPRESAS    INTEGER     CONSTRAINT VENDEDOREMPRESAS_PK PRIMARY KEY AUTOINCREMENT CONSTRAINT VENDEDOREMPRESAS_UN UNIQUE," +
                "    CD_VENDEDOR            INTEGER     NOT NULL," +
                "    CD_EMPRESA             INTEGER     NOT NULL," +
                "    PC_DESCONTO            NUMERIC     NOT NULL," +
                "    FG_ALTERAVRUNITARIO    VARCHAR (1) NOT NULL," +
                "    FG_DESCTOPRODUTO       VARCHAR (1) NOT NULL," +
                "    FG_BONIFICACAO         VARCHAR (1)," +
                "    FG_VAREJOATACADO       VARCHAR (1)," +
                "    DH_ATUALIZACAO         DATETIME," +
                "    DH_ATUALIZACAOUP       DATETIME" +
            ");";
        db.execSQL(sql);

        // All five promotion columns are nullable, so a product row can carry no promotion dates
        // or prices at all. DS_FOTOBASE64 keeps the image as text in the row itself, so reading
        // whole rows also loads it.
        sql = "CREATE TABLE PRODUTO(" +
            "    CD_PRODUTOMV           INTEGER      CONSTRAINT PRODUTO_PK PRIMARY KEY CONSTRAINT PRODUTO_UN UNIQUE," +
            "    CD_PRODUTO             VARCHAR (15) NOT NULL,"+
            "    CD_PRODUTOFV           VARCHAR (15) NOT NULL,"+
            "    DS_PRODUTO             VARCHAR (120) NOT NULL," +
            "    DS_UNIDADE             VARCHAR (3)  NOT NULL," +
            "    QT_ESTOQUE             NUMERIC      NOT NULL,"+
            "    VR_VENDA               NUMERIC      NOT NULL,"+
            "    VR_VENDAATACADO        NUMERIC      NOT NULL,"+
            "    DH_ATUALIZACAO         DATETIME     NOT NULL," +
            "    CD_EMPRESA             INTEGER      NOT NULL,"+
            "    FG_PERMITEFRACAO       VARCHAR (1)  NOT NULL,"+
            "    FG_ATIVO               VARCHAR (1)  DEFAULT 'S'," +
            "    DS_FOTOBASE64          TEXT ,"+
            "    PC_MAXDESCTO           NUMERIC ,"+
            "    DT_PROMOCAOVAR         DATE ,"+
            "    DT_PROMOCAOVARFINAL    DATE ,"+
            "    DT_PROMOCAOATA         DATE ,"+
            "    DT_PROMOCAOATAFINAL    DATE ,"+
            "    VR_PROMVAREJO          NUMERIC ,"+
            "    VR_PROMATACADO         NUMERIC,"+
            "    DS_REFERENCIA          VARCHAR (40)"+
            ");";
        db.execSQL(sql);

        // With INTEGER affinity a text such as '3' is stored as the integer 3, while a value such
        // as 2.5 stays REAL. The percentages can therefore keep fractions.
        sql = "CREATE TABLE CONDFAT(" +
            "    CD_CONDFATMV      INTEGER      CONSTRAINT CONDFAT_PK PRIMARY KEY CONSTRAINT CONDFAT_UN UNIQUE," +
            "    CD_CONDFATFV      INTEGER      NOT NULL,"+
            "    CD_CONDFAT        INTEGER      NOT NULL,"+
            "    DS_CONDFAT        VARCHAR (40) NOT NULL," +
            "    CD_EMPRESA        INTEGER      NOT NULL," +
            "    PC_ACRESCIMO      INTEGER      NOT NULL DEFAULT 0,"+
            "    PC_DESCONTO       INTEGER      NOT NULL DEFAULT 0,"+
            "    VR_MINIMOVENDA    INTEGER      NOT NULL DEFAULT 0,"+
            "    FG_PERMITEDESCTO  VARCHAR (1)  NOT NULL DEFAULT 'S',"+
            "    FG_AVISTA VARCHAR (1) DEFAULT 'S'" +
                ");";
        db.execSQL(sql);

        // Apart from the key, nothing here is unique, so the same NR_TITULO, NR_PARCELA and
        // NR_DESDOBRAMENTO can appear on several rows.
        sql = "CREATE TABLE CTARECEBER(" +
            "    CD_CTARECEBERMV   INTEGER      CONSTRAINT CTARECEBER_PK PRIMARY KEY CONSTRAINT CTARECEBER_UN UNIQUE," +
            "    CD_CTARECEBERFV   INTEGER      NOT NULL,"+
            "    CD_CLIENTE        INTEGER      NOT NULL," +
            "    NR_CLIENTECGCCPF  VARCHAR (14) NOT NULL," +
            "    VR_PAGO           NUMERIC      NOT NULL," +
            "    VR_TITULO         NUMERIC      NOT NULL," +
            "    FG_SITUACAO       VARCHAR (1)  NOT NULL,"+
            "    DT_VENCIMENTO     DATETIME     NOT NULL,"+
            "    DT_EMISSAO        DATETIME     NOT NULL,"+
            "    NR_DESDOBRAMENTO  INTEGER      NOT NULL,"+
            "    NR_PARCELA        INTEGER      NOT NULL,"+
            "    NR_TITULO         INTEGER      NOT NULL,"+
            "    CD_EMPRESA        INTEGER      NOT NULL,"+
            "    CD_TIPODOCTO      VARCHAR (6)  NOT NULL"+
            ");";
        db.execSQL(sql);

        // InsereCidades binds the code as a string. INTEGER affinity turns '5208707' into the
        // integer 5208707, so numeric lookups and EMPRESA's default match it.
        sql = "CREATE TABLE CIDADE("+
            "    CD_CIDADE         INTEGER      CONSTRAINT CTARECEBER_PK PRIMARY KEY CONSTRAINT CTARECEBER_UN UNIQUE,"+
            "    CD_ESTADO         VARCHAR (2)  NOT NULL," +
            "    NM_CIDADE         VARCHAR (30) NOT NULL" +
        ");";
        db.execSQL(sql);

        // VR_LATITUDE, VR_LONGITUDE and VR_PRECISAO are NOT NULL on fresh files, so every insert
        // here must supply them. On files upgraded past version 3 the same columns are nullable.
        sql = "CREATE TABLE ORCA(" +
                "    NR_ORCAMENTOMV    INTEGER      CONSTRAINT ORCA_PK PRIMARY KEY CONSTRAINT ORCA_UN UNIQUE," +
                "    DH_EMISSAO        DATETIME     NOT NULL," +
                "    VR_TOTBRUTO       NUMERIC      NOT NULL," +
                "    VR_TOTDESCONTOS   NUMERIC      NOT NULL," +
                "    VR_TOTLIQUIDO     NUMERIC      NOT NULL," +
                "    FG_SITUACAO       VARCHAR (1)  NOT NULL,"+
                "    NR_CLIENTECGCCPF  VARCHAR (14)," +
                "    CD_CLIENTEMV      INTEGER,"+
                "    CD_CONDFAT        INTEGER      NOT NULL," +
                "    TXT_OBSERVACAO    TEXT         NOT NULL,"+
                "    CD_EMPRESA        INTEGER      NOT NULL,"+
                "    CD_VENDEDOR       INTEGER      NOT NULL,"+
                "    VR_LATITUDE       VARCHAR(20)  NOT NULL,"+
                "    VR_LONGITUDE      VARCHAR(20)  NOT NULL,"+
                "    VR_PRECISAO       INTEGER      NOT NULL,"+
                "    FG_VAREJOATACADO  VARCHAR(1),"+
                "    FG_FRETE          INTEGER      DEFAULT 0,"+
                "    DT_VALIDADE       DATE"+
            ");";
        db.execSQL(sql);

        // The link to the quote is only NR_ORCAMENTOMV, with no FOREIGN KEY clause, so deleting an
        // ORCA row leaves its items in place.
        sql = "CREATE TABLE ORCAITEM(" +
            "    CD_ORCAITEMMV      INTEGER      CONSTRAINT ORCAITEM_PK PRIMARY KEY CONSTRAINT ORCAITEM_UN UNIQUE," +
            "    VR_UNITARIO        NUMERIC      NOT NULL," +
            "    VR_TOTBRUTO        NUMERIC      NOT NULL," +
            "    VR_TOTDESCONTOS    NUMERIC      NOT NULL," +
            "    VR_TOTLIQUIDO      NUMERIC      NOT NULL," +
            "    QT_VENDA           NUMERIC(15,3)NOT NULL,"+
            "    NR_ORCAMENTOMV     INTEGER      NOT NULL," +
            "    CD_PRODUTO         VARCHAR (15) NOT NULL," +
            "    CD_PRODUTOMV       INTEGER      NOT NULL," +
            "    VR_ORIGINALPRODUTO NUMERIC      NOT NULL," +
            "    QT_BONIFICACAO     NUMERIC(15,3)"+
                ");";
        db.execSQL(sql);

        // NR_NOTAMV is the only key. The same NR_NOTA can repeat across companies and
        // NR_DESDOBRAMENTO values.
        sql = "CREATE TABLE NOTA(" +
            "    NR_NOTAMV         INTEGER      CONSTRAINT NOTA_PK PRIMARY KEY CONSTRAINT NOTA_UN UNIQUE,"+
            "    NR_NOTA           INTEGER      NOT NULL," +
            "    CD_EMPRESA        INTEGER      NOT NULL," +
            "    DT_EMISSAO        DATETIME     NOT NULL," +
            "    VR_TOTBRUTO       NUMERIC      NOT NULL," +
            "    VR_TOTDESCONTOS   NUMERIC      NOT NULL," +
            "    NR_CLIENTECGCCPF  VARCHAR (14) NOT NULL," +
            "    CD_VENDEDOR       INTEGER      NOT NULL," +
            "    NR_DESDOBRAMENTO  INTEGER      NOT NULL,"+
            "    VR_TOTLIQUIDO     NUMERIC      NOT NULL"+
            ");";
        db.execSQL(sql);

        // There is no NR_NOTAMV column here, so an item can be matched to its invoice only through
        // NR_NOTA, CD_EMPRESA and NR_DESDOBRAMENTO.
        sql = "CREATE TABLE NOTAITEM(" +
                "    CD_NOTAITEMMV      INTEGER      CONSTRAINT NOTAITEM_PK PRIMARY KEY CONSTRAINT NOTAITEM_UN UNIQUE," +
                "    NR_NOTA            INTEGER      NOT NULL," +
                "    CD_EMPRESA         INTEGER      NOT NULL," +
                "    NR_DESDOBRAMENTO   NUMERIC      NOT NULL," +
                "    CD_PRODUTO         VARCHAR (15) NOT NULL," +
                "    DS_PRODUTO         VARCHAR (120) NOT NULL," +
                "    VR_ORIGINALPRODUTO NUMERIC      NOT NULL," +
                "    VR_UNITARIO        NUMERIC      NOT NULL," +
                "    QT_VENDIDA         NUMERIC      NOT NULL," +
                "    VR_TOTALBRUTO      NUMERIC      NOT NULL," +
                "    VR_DESCTONORMAL    NUMERIC      NOT NULL," +
                "    VR_TOTALLIQUIDO    NUMERIC      NOT NULL"+
            ");";
        db.execSQL(sql);

        // The oldVersion < 22 block creates this table with the same columns, and the two
        // statements must stay alike.
        sql = "CREATE TABLE REGIAOVENDA ("+
                "        CD_REGIAOVENDAMV   INTEGER     CONSTRAINT REGIAOVENDA_PK PRIMARY KEY AUTOINCREMENT CONSTRAINT REGIAOVENDA_UN UNIQUE,"+
                "        CD_REGIAOVENDA     INTEGER     NOT NULL,"+
                "        DS_REGIAOVENDA     VARCHAR(30) NOT NULL,"+
                "        PC_ACRESCIMO       NUMERIC     NOT NULL," +
                "        PC_DESCONTO        NUMERIC     NOT NULL,"+
                "        CD_EMPRESA         INTEGER     NOT NULL"+
            ");";
        db.execSQL(sql);

        // The oldVersion < 28 block carries this same definition, and the two must change
        // together.
        sql = "CREATE TABLE OBSCLI (" +
                "        CD_OBSCLIMV        INTEGER         CONSTRAINT OBSCLI_PK PRIMARY KEY AUTOINCREMENT CONSTRAINT OBSCLI_UN UNIQUE," +
                "        CD_EMPRESA         INTEGER         NOT NULL," +
                "        NR_CGCCPF          VARCHAR(14)     NOT NULL,"+
                "        CD_CLIENTE         INTEGER         NOT NULL,"+
                "        NR_SEQUENCIA       INTEGER         NOT NULL,"+
                "        DH_ATUALIZACAO     DATETIME        NOT NULL,"+
                "        TX_OBS             VARCHAR(800)"+
            ");";
        db.execSQL(sql);

        sql = "CREATE TABLE ORDEMSERVICO(" +
                "    CD_OSMV            INTEGER      CONSTRAINT ORDEMSERVICO_PK PRIMARY KEY AUTOINCREMENT CONSTRAINT ORDEMSERVICO_UN UNIQUE," +
                "    CD_EMPRESA         INTEGER      NOT NULL," +
                "    NR_OS              VARCHAR (15)," +
                "    DH_CADASTRO        DATETIME," +
                "    DS_DEFEITO         VARCHAR (200)," +
                "    DS_EQUIPAMENTO     VARCHAR (100)," +
                "    DS_DIAGNOSTICO     VARCHAR (200)," +
                "    NR_CLIENTECGCCPF   VARCHAR (14)," +
                "    CD_VENDEDOR        INTEGER      NOT NULL," +
                "    VR_TOTALBRUTO      NUMERIC," +
                "    FG_SITUACAO        VARCHAR (1)  NOT NULL," +
                "    CD_TECNICO         VARCHAR (15)," +
                "    DT_AUTORIZADO      DATE," +
                "    DT_CANCELAMENTO    DATE," +
                "    DT_DIAGNOSTICO     DATE," +
                "    DT_ENTLABORATORIO  DATE," +
                "    DT_SAILABORATORIO  DATE," +
                "    DT_ENTREGA         DATE," +
                "    DT_VENCTOGARANTIA  DATE," +
                "    DT_PREVISAOENTREGA DATE" +
            ");";
        // AUTOINCREMENT keeps a deleted order's key, whose items stay behind, from being reused.
        db.execSQL(sql);

        // Items belong to an order only through CD_OSMV, with no FOREIGN KEY clause.
        sql = "CREATE TABLE ORDEMSERVICOITEM(" +
                "    CD_OSITEMMV        INTEGER      CONSTRAINT ORDEMSERVICOITEM_PK PRIMARY KEY AUTOINCREMENT CONSTRAINT ORDEMSERVICOITEM_UN UNIQUE," +
                "    CD_OSMV            INTEGER      NOT NULL," +
                "    CD_PRODUTO         VARCHAR (15) NOT NULL," +
                "    CD_PRODUTOMV       INTEGER      NOT NULL," +
                "    QT_PRODUTOS        NUMERIC(15,3)NOT NULL" +
            ");";
        db.execSQL(sql);

        // ParamGeral.salvar uses the company code as the key, so each company keeps one row.
        sql = "CREATE TABLE PARAMGERAL(" +
                "    CD_PARAMGERAL      INTEGER      CONSTRAINT PARAMGERAL_PK PRIMARY KEY CONSTRAINT PARAMGERAL_UN UNIQUE," +
                "    CD_EMPRESA         INTEGER      NOT NULL," +
                "    FG_ATIVO           VARCHAR (1)," +
                "    TX_PARAM1          TEXT" +
            ");";
        db.execSQL(sql);
        // The city seed runs only here, so an upgraded file keeps whatever CIDADE rows it already
        // had.
        InsereCidades(db);
    }

    /**
     * The capital of each state offered by ClienteActivity, CD_CIDADE being the IBGE code.
     */
    private static final String[][] CIDADES = {
            {"1200401", "AC", "Rio Branco"}, {"2704302", "AL", "Maceió"}, {"1600303", "AP", "Macapá"},
            {"1302603", "AM", "Manaus"}, {"2927408", "BA", "Salvador"}, {"2304400", "CE", "Fortaleza"},
            {"5300108", "DF", "Brasília"}, {"3205309", "ES", "Vitória"}, {"5208707", "GO", "Goiânia"},
            {"2111300", "MA", "São Luís"}, {"5103403", "MT", "Cuiabá"}, {"5002704", "MS", "Campo Grande"},
            {"3106200", "MG", "Belo Horizonte"}, {"4106902", "PR", "Curitiba"}, {"2507507", "PB", "João Pessoa"},
            {"1501402", "PA", "Belém"}, {"2611606", "PE", "Recife"}, {"2211001", "PI", "Teresina"},
            {"3304557", "RJ", "Rio de Janeiro"}, {"2408102", "RN", "Natal"}, {"4314902", "RS", "Porto Alegre"},
            {"1100205", "RO", "Porto Velho"}, {"1400100", "RR", "Boa Vista"}, {"4205407", "SC", "Florianópolis"},
            {"2800308", "SE", "Aracaju"}, {"3550308", "SP", "São Paulo"}, {"1721000", "TO", "Palmas"}};

    /**
     * Each row's three strings bind in order to the three placeholders. Running this on a file
     * already seeded would hit CIDADE's primary key and throw, which is why only onCreate calls
     * it.
     */
    private void InsereCidades(SQLiteDatabase db) {
        for (String[] cidade : CIDADES) {
            db.execSQL("INSERT INTO CIDADE (CD_CIDADE, CD_ESTADO, NM_CIDADE) VALUES (?, ?, ?)", cidade);
        }
    }

    /*
     * Applies, in order, each schema change written for the versions after the old one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks are separate ifs, not else-ifs, so an old file passes through every later
        // block. For example, oldVersion 21 runs the < 22, < 23, < 24, < 25, < 26, < 28 and < 29
        // blocks in that order. No block exists for versions 5, 6, 16, 17, 18 or 27, so moving
        // from those needs no change.
        if(oldVersion < 2)
        {
            // ADD COLUMN appends at the end of the table, so upgraded and fresh files can order
            // columns differently. Rows are safest read by column name. Existing rows hold NULL in
            // a column added without a DEFAULT.
            db.execSQL("ALTER TABLE VENDEDOREMPRESAS ADD FG_DESCTOPRODUTO VARCHAR (1);");
            db.execSQL("ALTER TABLE PRODUTO ADD PC_MAXDESCTO NUMERIC;");
        }
        if(oldVersion < 3)
        {
            // SQLite rejects ADD COLUMN with NOT NULL and no non-null default, so these columns
            // are nullable here even though onCreate declares them NOT NULL.
            db.execSQL("ALTER TABLE ORCA ADD VR_LATITUDE VARCHAR (20);");
            db.execSQL("ALTER TABLE ORCA ADD VR_LONGITUDE VARCHAR (20);");
            db.execSQL("ALTER TABLE ORCA ADD VR_PRECISAO INTEGER;");
        }
        if(oldVersion < 4)
        {
            // The length differs from onCreate's VARCHAR (60), but SQLite ignores declared
            // lengths, so both columns behave the same.
            db.execSQL("ALTER TABLE CLIENTE ADD NM_FANTASIA VARCHAR (20);");
            db.execSQL("ALTER TABLE ORCAITEM ADD QT_BONIFICACAO NUMERIC(15,3);");
            db.execSQL("ALTER TABLE VENDEDOREMPRESAS ADD FG_BONIFICACAO VARCHAR (1);");
        }
        if(oldVersion < 7)
        {
            db.execSQL("ALTER TABLE VENDEDOR ADD DH_ULTIMOACESSO DATETIME;");
            db.execSQL("ALTER TABLE CLIENTE ADD NR_CELULAR VARCHAR (12);");

            // The message asks the user to send the stored quotes and reinstall the app. The
            // schema changes above still commit with the rest of the upgrade.
            Funcoes.showMessage("Envie os orçamentos cadastrados e desistale e instale novamente a aplicação.");
        }
        if(oldVersion < 8)
        {
            db.execSQL("ALTER TABLE VENDEDOREMPRESAS ADD FG_VAREJOATACADO VARCHAR (1);");
            db.execSQL("ALTER TABLE ORCA ADD FG_VAREJOATACADO  VARCHAR(1);");
        }
        if(oldVersion < 9)
        {
            db.execSQL("ALTER TABLE PRODUTO ADD VR_VENDAATACADO NUMERIC;");
        }
        if(oldVersion < 10)
        {
            db.execSQL("ALTER TABLE VENDEDOREMPRESAS ADD DH_ATUALIZACAO DATETIME;");
            db.execSQL("ALTER TABLE VENDEDOREMPRESAS ADD DH_ATUALIZACAOUP DATETIME;");

            // The pattern gives a sortable text stamp in the device's default time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dtAtual = new Date();
            String dtAtualizacao = df.format(dtAtual);
            // Every existing row gets the upgrade time in both columns, so no row is left with
            // NULL timestamps after this step.
            db.execSQL("UPDATE VENDEDOREMPRESAS SET DH_ATUALIZACAO = ?, DH_ATUALIZACAOUP = ?", new String[]{dtAtualizacao, dtAtualizacao});
        }
        if(oldVersion < 11)
        {
            // A constant DEFAULT on ADD COLUMN also fills existing rows, so every product already
            // stored reads 'S'.
            db.execSQL("ALTER TABLE PRODUTO ADD FG_ATIVO VARCHAR (1) DEFAULT 'S';");
        }
        if(oldVersion < 12)
        {
            db.execSQL("ALTER TABLE EMPRESA ADD DS_ENDERECO VARCHAR (35) DEFAULT '';");
            db.execSQL("ALTER TABLE EMPRESA ADD DS_BAIRRO VARCHAR (15) DEFAULT '';");
            db.execSQL("ALTER TABLE EMPRESA ADD NR_CEP VARCHAR (9) DEFAULT '';");
            // Existing companies get the same default city as onCreate's EMPRESA table.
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
            // The defaults fill existing rows with 0 and 'S'. Unlike onCreate, these columns carry
            // no NOT NULL.
            db.execSQL("ALTER TABLE CONDFAT ADD PC_ACRESCIMO INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE CONDFAT ADD PC_DESCONTO INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE CONDFAT ADD VR_MINIMOVENDA INTEGER DEFAULT 0;");
            db.execSQL("ALTER TABLE CONDFAT ADD FG_PERMITEDESCTO VARCHAR(1) DEFAULT 'S';");
        }
        if(oldVersion < 20)
        {
            db.execSQL("ALTER TABLE PRODUTO ADD DT_PROMOCAOVAR      DATE");
            // The tabs inside these statements are plain whitespace to SQLite's parser.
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
            // This block is reached only from versions below 22, where the table does not exist
            // yet. Running it on a file that already has REGIAOVENDA would fail with "table
            // already exists".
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
        // Files at version 26 or 27 enter here and then run only the < 29 block.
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
            // The last step for VERSAO 29. The next schema change goes in a new block after this
            // one, together with a higher VERSAO.
            db.execSQL("ALTER TABLE CLIENTE ADD TX_OBSERVACAO VARCHAR(200) DEFAULT '';");
        }
    }
}
