package it.htg.htghub.model;

/**
 * One configuration row: the 44 settings sent by the server as E_101 to E_144, kept in that order
 * (the order of SettingsData). Every value is the raw text, null when its tag was absent.
 */
public class Cfg {

    public static final int SIZE = 44;

    private String[] values;

    public Cfg(String[] values) {
        this.values = values;
    }

    public String getDEVICE_AUTHORIZED() { return values[0]; }   // E_101
    public String getDB() { return values[1]; }                  // E_102
    public String getCMDOPE() { return values[2]; }              // E_103
    public String getCMDBRD() { return values[3]; }              // E_104
    public String getCONFERMALETTURA() { return values[4]; }     // E_105
    public String getFTPPORT() { return values[5]; }             // E_106
    public String getFTPIP() { return values[6]; }               // E_107
    public String getFTPLOGIN() { return values[7]; }            // E_108
    public String getFTPPWD() { return values[8]; }              // E_109
    public String getFTPREMOTEDIR() { return values[9]; }        // E_110
    public String getCMDANL() { return values[10]; }             // E_111
    public String getColRip() { return values[11]; }             // E_112
    public String getCHKAUTOMEZZO() { return values[12]; }       // E_113
    public String getCMDBRDARR() { return values[13]; }          // E_114
    public String getCMDBRDDST() { return values[14]; }          // E_115
    public String getCMDCOLIST() { return values[15]; }          // E_116
    public String getSEDINV() { return values[16]; }             // E_117
    public String getCHKCHIULN() { return values[17]; }          // E_118
    public String getCHKENT() { return values[18]; }             // E_119
    public String getCHKARRLN() { return values[19]; }           // E_120
    public String getCHKSEDINV() { return values[20]; }          // E_121
    public String getWS() { return values[21]; }                 // E_122
    public String getCMDREPA() { return values[22]; }            // E_123
    public String getModifyEpal() { return values[23]; }         // E_124
    public String getCHKEPAL() { return values[24]; }            // E_125
    public String getCHKLOG() { return values[25]; }             // E_126
    public String getCMDASSOPMIX() { return values[26]; }        // E_127
    public String getWS2() { return values[27]; }                // E_128
    public String getCHKPREPPLT() { return values[28]; }         // E_129
    public String getTMR() { return values[29]; }                // E_130
    public String getFTPS() { return values[30]; }               // E_131
    public String getFTPMODE() { return values[31]; }            // E_132
    public String getCMDASSOGATE() { return values[32]; }        // E_133
    public String getTIMEOUTSOCK() { return values[33]; }        // E_134
    public String getCMDVISSCHSPE() { return values[34]; }       // E_135
    public String getCHKFOTO() { return values[35]; }            // E_136
    public String getCHKSCHEDASPE() { return values[36]; }       // E_137
    public String getFTPREMOTELOG() { return values[37]; }       // E_138
    public String getFTPIPLOG() { return values[38]; }           // E_139
    public String getFTPUSRLOG() { return values[39]; }          // E_140
    public String getFTPPWDLOG() { return values[40]; }          // E_141
    public String getCHKUBI() { return values[41]; }             // E_142
    public String getCHKENTUSC() { return values[42]; }          // E_143
    public String getWSCHKENTUSC() { return values[43]; }        // E_144
}
